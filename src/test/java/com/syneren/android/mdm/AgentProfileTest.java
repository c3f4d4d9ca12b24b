package com.syneren.android.mdm;

import android.app.Application;

import com.syneren.android.mdm.model.ProfileTable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsHelper;
import standin.ManagementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The agent items of a profile sent as InstallAgentProfile, their status reports, and their reset. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostStorageStatsManager.class)
public class AgentProfileTest {

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    private List<String> reportTypes(String path) {
        List<String> types = new ArrayList<>();
        for (ManagementServer.Request request : pipeline.server().requests(path)) {
            types.add(request.json().optString("RequestType"));
        }
        return types;
    }

    @Test
    public void agentItemsStoreTheirSettingsReportAndReset() throws Exception {
        String alerts = pipeline.server().baseUrl() + "/alerts";
        // An earlier agent profile, which the next InstallAgentProfile replaces.
        assertEquals("true", pipeline.runCommand("InstallAgentProfile", Profiles.profile("p-agent-1", 1,
                "JailbreakCheck", new JSONObject().put("status", false))).getString("Status"));

        JSONObject result = pipeline.runCommand("InstallAgentProfile", Profiles.profile("p-agent-2", 1,
                "JailbreakCheck", new JSONObject().put("status", true).put("uri", alerts),
                "SetAgentDeletePolicy", new JSONObject().put("status", "password").put("password", "4321"),
                "SetApplicationUsePolicy", new JSONObject().put("list_type", 1)
                        .put("identifier_whitelist", new JSONArray().put("com.example.mail")).put("uri", alerts),
                "SetPolicyViolation", new JSONObject().put("status", true).put("lock_interval", 10).put("uri", alerts),
                "RestrictDisplayCommandLog", new JSONObject().put("status", true),
                "RestrictDisplayDeviceRestriction", new JSONObject().put("status", true)));
        pipeline.drive();

        assertEquals(result.toString(), "true", result.getString("Status"));
        assertNull(ProfileTable.getProfileByUuidAndVersion(app, "p-agent-1", 1));
        assertNotNull(ProfileTable.getProfileByUuidAndVersion(app, "p-agent-2", 1));
        assertEquals(2, PrefsHelper.getInt(app, "mdm_type", 0));
        assertTrue(PrefsHelper.getBoolean(app, "jailbreak_check", false));
        assertEquals(alerts, PrefsHelper.getString(app, "uri_jailbreak", ""));
        assertEquals("password", PrefsHelper.getString(app, "agent_delete_policy", ""));
        assertEquals("4321", PrefsHelper.getString(app, "agent_delete_password", ""));
        assertEquals(1, PrefsHelper.getInt(app, "app_use_list_type", 0));
        assertEquals("[\"com.example.mail\"]", PrefsHelper.getString(app, "app_use_identifier_whitelist", ""));
        assertTrue(PrefsHelper.getBoolean(app, "app_use_check", false));
        assertTrue(PrefsHelper.getBoolean(app, "device_violation_check", false));
        assertEquals(10, PrefsHelper.getInt(app, "device_violation_lock_interval", 0));
        assertTrue(PrefsHelper.getBoolean(app, "display_command_log", false));
        assertTrue(PrefsHelper.getBoolean(app, "display_device_profile_restrict", false));
        assertTrue(Profiles.updateBroadcasts("UpdateLog") > 0);
        List<String> reports = reportTypes("/alerts");
        assertTrue(reports.toString(), reports.contains("JailbreakCheck"));
        assertTrue(reports.toString(), reports.contains("SetApplicationUsePolicy"));

        assertEquals("true", Profiles.remove(pipeline, "p-agent-2", 1).getString("Status"));

        assertFalse(PrefsHelper.getBoolean(app, "jailbreak_check", true));
        assertEquals("none", PrefsHelper.getString(app, "agent_delete_policy", ""));
        assertEquals(0, PrefsHelper.getInt(app, "app_use_list_type", -1));
        assertFalse(PrefsHelper.getBoolean(app, "app_use_check", true));
        assertFalse(PrefsHelper.getBoolean(app, "device_violation_check", true));
        assertFalse(PrefsHelper.getBoolean(app, "display_command_log", true));
        assertFalse(PrefsHelper.getBoolean(app, "display_device_profile_restrict", true));
    }
}
