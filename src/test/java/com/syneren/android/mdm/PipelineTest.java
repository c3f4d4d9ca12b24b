package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.Result;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.prefs.CommandLog;
import app.prefs.CommandResultDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The command pipeline: push, Ready, CommandExecuter, the command, Result and the command log. */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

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

    private List<Integer> logStatuses(String commandId) {
        List<Integer> statuses = new ArrayList<>();
        for (Object row : CommandLog.queryLogs(app, false)) {
            com.syneren.android.mdm.syneren.CommandLog log = (com.syneren.android.mdm.syneren.CommandLog) row;
            if (commandId.equals(log.commandId)) {
                statuses.add(log.status);
            }
        }
        return statuses;
    }

    private List<String> storedResults() {
        List<String> ids = new ArrayList<>();
        for (Result result : CommandResultDao.getAll(app)) {
            ids.add(result.getCommandId());
        }
        return ids;
    }

    /** UnblockUninstallApp: the block goes, the Result carries the device's identity, the log both rows. */
    @Test
    public void queuedCommandRunsAndIsReportedAndLogged() throws Exception {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        dpm.setUninstallBlocked(admin, "com.example.notes", true);

        JSONObject result = pipeline.runCommand("UnblockUninstallApp", "{\"app_identifier\":\"com.example.notes\"}");

        assertEquals("true", result.getString("Status"));
        assertEquals("UnblockUninstallApp", result.getString("RequestType"));
        assertEquals(Pipeline.DOMAIN, result.getString("Domain"));
        assertEquals(Pipeline.PASSCODE, result.getString("Passcode"));
        assertEquals(Pipeline.SYNEREN_KEY, result.getString("SynerenKey"));
        assertFalse(dpm.isUninstallBlocked(admin, "com.example.notes"));
        String commandId = result.getString("CommandId");
        List<Integer> statuses = logStatuses(commandId);
        assertTrue(statuses.toString(), statuses.contains(2) && statuses.contains(3));

        JSONObject missing = pipeline.runCommand("UnblockUninstallApp", "{}");
        assertEquals("false", missing.getString("Status"));
        assertEquals("Failed due to lack of required parameters:app_identifier", missing.getString("Error"));
        assertEquals(List.of(2, 4), sorted(logStatuses(missing.getString("CommandId"))));
    }

    private static List<Integer> sorted(List<Integer> list) {
        List<Integer> out = new ArrayList<>(list);
        out.sort(null);
        return out;
    }

    @Test
    public void unknownRequestTypeIsReportedAsSuccess() throws Exception {
        JSONObject result = pipeline.runCommand("NoSuchCommand", "");

        assertEquals("true", result.getString("Status"));
        assertEquals("This command doesn't exist.", result.getString("Value"));
    }

    @Test
    public void expiredLifeTimeFailsWithoutRunning() throws Exception {
        String id = pipeline.server().queueCommand("UnblockUninstallApp", "{\"app_identifier\":\"com.example.notes\"}",
                new Date(System.currentTimeMillis() - 2 * 3600 * 1000L), 60);
        pipeline.push();

        JSONObject result = pipeline.awaitResult(id);

        assertEquals("false", result.getString("Status"));
        assertEquals("Life time is expired.", result.getString("Error"));
    }

    @Test
    public void thirtyDayLifeTimeRuns() throws Exception {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        dpm.setUninstallBlocked(admin, "com.example.notes", true);
        String id = pipeline.server().queueCommand("UnblockUninstallApp", "{\"app_identifier\":\"com.example.notes\"}",
                new Date(System.currentTimeMillis() - 2 * 3600 * 1000L), 30 * 24 * 3600);
        pipeline.push();

        JSONObject result = pipeline.awaitResult(id);

        assertEquals("true", result.getString("Status"));
        assertFalse(dpm.isUninstallBlocked(admin, "com.example.notes"));
    }

    /**
     * A refused Result is stored in Cmdresult; the same worker pass tries the stored results once
     * more after Ready, and a result refused again waits for the next Ready.
     */
    @Test
    public void refusedResultIsKeptAndSentAgainAtNextReady() throws Exception {
        pipeline.server().answerNext("/result", 500, "{\"message\":\"try later\"}");
        pipeline.server().answerNext("/result", 503, "");

        JSONObject first = pipeline.runCommand("NoSuchCommand", "");
        String id = first.getString("CommandId");
        assertEquals(2, pipeline.results(id).size());
        assertEquals(List.of(id), storedResults());

        pipeline.push();
        JSONObject third = pipeline.awaitResult(id, 3);

        assertEquals(first.getString("Value"), third.getString("Value"));
        assertTrue(storedResults().isEmpty());
    }
}
