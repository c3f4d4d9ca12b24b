package com.syneren.android.mdm;

import android.app.Application;
import android.app.IntentService;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.control.ControlServiceClient;
import com.syneren.android.mdm.control.ServiceConnector;
import com.syneren.android.mdm.push.SynerenPushBroadcastReceiver;
import com.syneren.android.mdm.syneren.command.profile.ProfileStateTracker;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.prefs.SharedPreferences2;
import app.util.Logger;
import app.util.PrefsHelper;
import reflect.PushManager;
import standin.ManagementServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the management-server stand-in and the app as enrolment leaves it, with a push
 * delivered the way the host delivers it. runCommand queues a command on the server, calls the
 * app's Firebase messaging service, runs the services that the app then starts (the worker's Ready
 * request, CommandExecuter, the command, the Result request) and returns the Result request's body.
 */
public final class Pipeline {

    public static final String DOMAIN = "pipeline.example";
    public static final String PASSCODE = "P1234";
    public static final String SYNEREN_KEY = "k-pipeline";

    private static final long TIMEOUT_MS = 30_000;

    private final ManagementServer server;
    private final Application app;
    private final List<String> otherServices = new ArrayList<>();

    private Pipeline(ManagementServer server, Application app) {
        this.server = server;
        this.app = app;
    }

    /**
     * Starts the stand-in, points the app's server setting at it, stores what enrolment stores
     * (setup_complete, domain, passcode, syneren_key), sets up push as enrolment does (the push
     * wrapper is process-wide, so one left from an earlier test is dropped first) and, as the host
     * would, makes the app the device owner.
     */
    public static Pipeline start() throws Exception {
        return start(Owner.DEVICE_OWNER);
    }

    /**
     * Like start(), on a device where the app is an active device administrator only (the legacy
     * enrolment), not the device owner.
     */
    public static Pipeline startAsDeviceAdmin() throws Exception {
        return start(Owner.DEVICE_ADMIN);
    }

    /**
     * Like start(), in a work profile of a personal device (BYOD): the app is the profile owner of
     * a managed profile. Robolectric cannot tell the app it runs in a managed profile, so the test
     * needs @Config(shadows = HostDevicePolicyManager.class).
     */
    public static Pipeline startAsProfileOwner() throws Exception {
        return start(Owner.PROFILE_OWNER);
    }

    private enum Owner { DEVICE_OWNER, DEVICE_ADMIN, PROFILE_OWNER }

    private static Pipeline start(Owner owner) throws Exception {
        if (Boolean.getBoolean("pipeline.log")) {
            // -Dpipeline.log=true prints the app's log while a test runs.
            ShadowLog.stream = System.out;
            Logger.enabled = true;
        }
        ManagementServer server = ManagementServer.start();
        Application app = RuntimeEnvironment.getApplication();
        PrefsHelper.putString(app, "server", server.baseUrl());
        SharedPreferences2.putPreference(app, "domain", DOMAIN);
        SharedPreferences2.putPreference(app, "passcode", PASSCODE);
        SharedPreferences2.putPreference(app, "syneren_key", SYNEREN_KEY);
        SharedPreferences2.putPreference(app, "setup_complete", true);

        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = DeviceAdminEventReceiver.getComponentName(app);
        if (owner == Owner.DEVICE_OWNER) {
            shadowOf(dpm).setDeviceOwner(admin);
        } else if (owner == Owner.PROFILE_OWNER) {
            shadowOf(dpm).setProfileOwner(admin);
            shadowOf(app.getSystemService(UserManager.class)).setManagedProfile(true);
        } else {
            shadowOf(dpm).setActiveAdmin(admin);
        }

        resetPushManager();
        SynerenPushBroadcastReceiver.initPushWrapper(app, null);
        // The profile state is process-wide: read it from this test's database, as a new process would.
        ProfileStateTracker.refreshState(app);
        // So are the work-profile connectors, which keep the first context they are given.
        ReflectionHelpers.setStaticField(ServiceConnector.class, "instance", null);
        ReflectionHelpers.setStaticField(ControlServiceClient.class, "instance", null);
        return new Pipeline(server, app);
    }

    public ManagementServer server() {
        return server;
    }

    /**
     * Queues the command, delivers a push and drives the app until the Result request for that
     * CommandId reached the server (whatever the server answered); returns that request's body.
     */
    public JSONObject runCommand(String requestType, String params) throws Exception {
        String commandId = server.queueCommand(requestType, params);
        push();
        return awaitResult(commandId);
    }

    /** Delivers a push to the app's Firebase messaging service, as the host does. */
    public void push() throws Exception {
        EnrolmentTest.push();
    }

    /**
     * Runs what the app started (services and the main looper) until the Result request for the
     * command reached the server; returns its body.
     */
    public JSONObject awaitResult(String commandId) throws Exception {
        return awaitResult(commandId, 1);
    }

    /**
     * Like awaitResult(commandId), for the count-th Result request of the command (a result that
     * the server refused is sent again).
     */
    public JSONObject awaitResult(String commandId, int count) throws Exception {
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            List<JSONObject> results = results(commandId);
            if (results.size() >= count) {
                return results.get(count - 1);
            }
            boolean ran = drive();
            if (!ran) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError("no Result #" + count + " for " + commandId + "; requests: "
                            + paths() + "; services not run: " + otherServices);
                }
                Thread.sleep(20);
            }
        }
    }

    /**
     * Runs the IntentServices the app started, each on its own intent, and idles the main looper.
     * The resident services (the monitor service that each push starts) are recorded, not run.
     * Returns whether any service ran.
     */
    public boolean drive() throws Exception {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() == null) {
                // Another app's service, bound by its package and action (the vendor SDK's).
                otherServices.add(intent.getPackage());
                continue;
            }
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(IntentService.class), intent)
                        .create().handleIntent().destroy();
                ran = true;
            } else {
                otherServices.add(type.getSimpleName());
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return ran;
    }

    /** What drive() saw started and did not run: the app's other services, other apps' packages. */
    public List<String> servicesNotRun() { return otherServices; }

    /** The Result requests the server received for a command, in order. */
    public List<JSONObject> results(String commandId) {
        List<JSONObject> out = new ArrayList<>();
        for (ManagementServer.Request request : server.requests("/result")) {
            JSONObject body = request.json();
            if (commandId.equals(body.optString("CommandId"))) {
                out.add(body);
            }
        }
        return out;
    }

    public void stop() throws Exception {
        server.stop();
        resetPushManager();
    }

    private List<String> paths() {
        List<String> out = new ArrayList<>();
        for (ManagementServer.Request request : server.requests()) {
            out.add(request.method + " " + request.path);
        }
        return out;
    }

    /** The push wrapper keeps the first context it was given for the whole process. */
    private static void resetPushManager() throws Exception {
        Field instance = PushManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
