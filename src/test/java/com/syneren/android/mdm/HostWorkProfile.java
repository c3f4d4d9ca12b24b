package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.UserHandle;

import com.syneren.android.mdm.control.ServiceConnector;
import com.syneren.android.mdm.service.IProfileOwnerService;
import com.syneren.android.mdm.service.ProfileOwnerServiceCallback;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's work profile of a company-owned device (COMP): a second user in which this app is the
 * profile owner. The first commit has no profile-owner side of the service, so what the app in the
 * work profile answers is played here: it keeps each call it got, reports the account setup done
 * and hands out its Google services id.
 */
final class HostWorkProfile extends IProfileOwnerService.Stub {
    static final UserHandle WORK_USER = UserHandle.of(10);
    static final String GSF_ID = "3a7f0c2e9b1d4e55";

    /** Each call as "method arg...". */
    final List<String> calls = new CopyOnWriteArrayList<>();
    volatile Bundle accountPolicy;
    volatile String setupToken;

    /** Creates the work profile beside the app as device owner and offers its service for binding. */
    static HostWorkProfile create(Application app) {
        HostWorkProfile profile = new HostWorkProfile();
        shadowOf(app.getSystemService(DevicePolicyManager.class))
                .setBindDeviceAdminTargetUsers(Collections.singletonList(WORK_USER));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(ServiceConnector.ACTION_PROFILE_OWNER_SERVICE).setPackage(app.getPackageName()),
                new ComponentName(app.getPackageName(), "ProfileOwnerService"), profile);
        // Android tells a client of a lost connection only, not of its own unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        return profile;
    }

    @Override public void setPolicy(String restriction) { calls.add("setPolicy " + restriction); }
    @Override public void setAccountName(String restriction) { calls.add("setAccountName " + restriction); }
    @Override public void setDebug(boolean disabled) { calls.add("setDebug " + disabled); }
    @Override public void setMode(int features) { calls.add("setMode " + features); }
    @Override public void setAppPolicy(boolean hasBlocked, List blocked, List allowed, List types,
            ProfileOwnerServiceCallback callback) { calls.add("setAppPolicy"); }
    @Override public void setFlag(int notifyId, String message) { calls.add("setFlag " + notifyId); }
    @Override public void updateSettings(Bundle policy) {
        accountPolicy = policy;
        calls.add("updateSettings");
    }
    @Override public void reportStatus() { calls.add("reportStatus"); }
    @Override public String getDeviceId() { return ""; }
    /** The account is added with the token; the work profile reports the setup done. */
    @Override public void sendCommand(Bundle restrictions, String token, ProfileOwnerServiceCallback callback)
            throws RemoteException {
        setupToken = token;
        calls.add("sendCommand");
        callback.onPolicyResult(true, "");
    }
    @Override public void lockScreen() { calls.add("lockScreen"); }
    @Override public void addRule(String packageName, String key, String value) { calls.add("addRule " + key); }
    @Override public String fetchStatus(ProfileOwnerServiceCallback callback) { return ""; }
    @Override public void setProperty(String packageName, String key) { calls.add("setProperty " + key); }
    @Override public boolean installCertificate(int mode, String data, String password) { return false; }
    @Override public boolean removeCertificate(int mode, String data, String password) { return false; }
    @Override public void requestGsfAndroidId(ProfileOwnerServiceCallback callback) throws RemoteException {
        calls.add("requestGsfAndroidId");
        callback.onMessageReceived(GSF_ID);
    }
    @Override public boolean isUsageStatsEnabled() { return true; }
    @Override public void registerCallback(ProfileOwnerServiceCallback callback) { calls.add("registerCallback"); }
    @Override public void setPasswordPolicy(Bundle policy, ProfileOwnerServiceCallback callback) { calls.add("setPasswordPolicy"); }
    @Override public void getPasswordPolicy(ProfileOwnerServiceCallback callback) { calls.add("getPasswordPolicy"); }
    @Override public void enableAllSystemApps() { calls.add("enableAllSystemApps"); }
    @Override public String getApplicationsInfo() { return "[]"; }
    @Override public void setPermissionGrantState(String packageName, String permission, int grantState) {
        calls.add("setPermissionGrantState " + permission);
    }
}
