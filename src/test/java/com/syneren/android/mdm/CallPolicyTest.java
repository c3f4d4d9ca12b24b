package com.syneren.android.mdm;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.app.role.RoleManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.telecom.CallRedirectionService;
import android.telecom.PhoneAccountHandle;
import android.telephony.TelephonyManager;

import com.android.internal.telecom.ICallRedirectionAdapter;
import com.android.internal.telecom.ICallRedirectionService;
import com.syneren.android.mdm.activity.DeviceLockActivity;
import com.syneren.android.mdm.activity.OutGoingMessageActivity;
import com.syneren.android.mdm.service.SynerenCallRedirectionService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.prefs.InfoQueue;
import com.syneren.android.mdm.syneren.DeviceInfo;
import policy.EmergencyDevicePolicy2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Calls: outgoing calls to a number on the managed block list are stopped (OutGoingReceiver, or
 * SynerenCallRedirectionService where the app holds the call-redirection role), the notice shown
 * and the violation queued for the server; an incoming call from the emergency number runs the
 * emergency device policy (IncomingCallReceiver).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostDevicePolicyManager.class)
public class CallPolicyTest {

    private static final String BLOCKED = "0312345678";

    private Pipeline pipeline;
    private Application app;

    @Before
    public void setUp() throws Exception {
        pipeline = Pipeline.start();
        app = RuntimeEnvironment.getApplication();
        JSONObject result = Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile("p-call", 1,
                "OutgoingCallPolicy", new JSONObject().put("enabled", true).put("control_type", "blacklist")
                        .put("monitoring", true).put("uri", "https://mdm/outgoing")
                        .put("phone_number_blacklist", new JSONArray().put(BLOCKED).put("110"))));
        assertEquals(result.toString(), "true", result.getString("Status"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the install started is not part of these tests
        }
    }

    @After
    public void tearDown() throws Exception {
        pipeline.stop();
    }

    /** The system's ordered NEW_OUTGOING_CALL broadcast; returns the number the call goes on with. */
    private String dial(String number) {
        String[] resultData = new String[1];
        Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent i) {
                resultData[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return resultData[0];
    }

    private List<DeviceInfo> queued(String requestType) {
        List<DeviceInfo> out = new ArrayList<>();
        for (Object item : InfoQueue.getInfoQueue(app)) {
            DeviceInfo info = (DeviceInfo) item;
            if (requestType.equals(info.getModel())) {
                out.add(info);
            }
        }
        return out;
    }

    @Test
    public void outgoingCallToBlockedNumberIsStoppedShownAndReported() throws Exception {
        assertNull(dial(BLOCKED));

        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(OutGoingMessageActivity.class.getName(), shown.getComponent().getClassName());
        Activity notice = Robolectric.buildActivity(OutGoingMessageActivity.class, shown).setup().get();
        List<String> texts = Screens.texts(notice);
        assertTrue(texts.toString(), texts.contains(notice.getString(R.string.outgoing_restrict)));

        List<DeviceInfo> reports = queued("OutgoingCallPolicy");
        assertEquals(1, reports.size());
        assertEquals("https://mdm/outgoing", reports.get(0).getDeviceId());
        assertTrue(reports.get(0).isEnabled());
        assertEquals("blacklist", reports.get(0).getUri());
    }

    /** Emergency numbers and numbers off the list go through; with the role held, the receiver leaves calls to the redirection service. */
    @Test
    public void emergencyAndUnlistedNumbersPassAndTheRoleHolderLeavesCallsToTheService() throws Exception {
        assertEquals("110", dial("110"));
        assertEquals("0399999999", dial("0399999999"));

        RoleManager roles = app.getSystemService(RoleManager.class);
        shadowOf(roles).addAvailableRole(RoleManager.ROLE_CALL_REDIRECTION);
        shadowOf(roles).addHeldRole(RoleManager.ROLE_CALL_REDIRECTION);
        assertEquals(BLOCKED, dial(BLOCKED));

        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(queued("OutgoingCallPolicy").isEmpty());
    }

    /** Telecom binds the redirection service and hands it each call with an adapter for the answer. */
    @Test
    public void callRedirectionServiceCancelsBlockedNumbersAndPlacesEmergencyCalls() throws Exception {
        SynerenCallRedirectionService service =
                Robolectric.buildService(SynerenCallRedirectionService.class).create().get();
        IBinder binder = service.onBind(new Intent(CallRedirectionService.SERVICE_INTERFACE));
        ICallRedirectionService telecom = ICallRedirectionService.Stub.asInterface(binder);
        List<String> answers = new ArrayList<>();
        ICallRedirectionAdapter adapter = new ICallRedirectionAdapter.Stub() {
            @Override
            public void cancelCall() {
                answers.add("cancel");
            }

            @Override
            public void placeCallUnmodified() {
                answers.add("place");
            }

            @Override
            public void redirectCall(Uri handle, PhoneAccountHandle account, boolean confirm) {
                answers.add("redirect");
            }
        };

        telecom.placeCall(adapter, Uri.fromParts("tel", BLOCKED, null), null, true);
        shadowOf(Looper.getMainLooper()).idle();
        telecom.placeCall(adapter, Uri.fromParts("tel", "110", null), null, true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("cancel", "place"), answers);
        assertEquals(OutGoingMessageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, queued("OutgoingCallPolicy").size());
    }

    /** The EmergencyDevicePolicy item stores the number and action; the system then reports the ringing call. */
    private void ringFrom(String controlType, String caller) throws Exception {
        JSONObject result = Profiles.install(pipeline, "InstallAndroidManageProfile", Profiles.profile("p-emergency", 1,
                "EmergencyDevicePolicy", new JSONObject().put("enabled", true).put("control_type", controlType)
                        .put("phone_number", "090-1111-2222").put("monitoring", true).put("uri", "https://mdm/emergency")));
        assertEquals(result.toString(), "true", result.getString("Status"));
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what the install started is not part of these tests
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);

        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, caller);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void incomingCallFromEmergencyNumberLocksTheDevice() throws Exception {
        ringFrom("device_lock", "090-1111-2222");

        assertTrue(EmergencyDevicePolicy2.isEmergencyLocalLockMode(app, false));
        assertEquals(DeviceLockActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        List<DeviceInfo> reports = queued("EmergencyDevicePolicy");
        assertEquals(2, reports.size());
        assertTrue(reports.get(0).getPassword().contains("received_incoming_call"));
        assertTrue(reports.get(1).getPassword().contains("controlled"));
    }

    @Test
    public void incomingCallFromEmergencyNumberWipesWithDeviceWipe() throws Exception {
        ringFrom("device_wipe", "09011112222");

        assertEquals(1, shadowOf(app.getSystemService(DevicePolicyManager.class)).getWipeCalledTimes());
    }

    @Test
    public void incomingCallFromAnotherNumberDoesNothing() throws Exception {
        ringFrom("device_wipe", "0399999999");

        assertEquals(0, shadowOf(app.getSystemService(DevicePolicyManager.class)).getWipeCalledTimes());
        assertFalse(EmergencyDevicePolicy2.isEmergencyLocalLockMode(app, false));
        assertTrue(queued("EmergencyDevicePolicy").isEmpty());
    }
}
