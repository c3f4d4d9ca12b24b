package com.syneren.android.mdm;

import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.UserHandle;
import android.os.UserManager;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.control.ServiceConnector;
import com.syneren.android.mdm.service.comp.ProfileOwnerService;

import org.robolectric.Robolectric;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's work profile of a company-owned device (COMP): a second, affiliated user in which
 * this app is the profile owner. Robolectric has one process, so that user is played by this one:
 * the app is made profile owner of a managed profile beside being device owner, and the bind of
 * the profile-owner service in user 10 gets the app's own ProfileOwnerService.
 */
final class HostWorkProfile {
    static final UserHandle WORK_USER = UserHandle.of(10);

    private HostWorkProfile() {
    }

    /** Creates the work profile beside the app as device owner and offers its service for binding. */
    static void create(Application app) {
        DevicePolicyManager dpm = app.getSystemService(DevicePolicyManager.class);
        ComponentName admin = new ComponentName(app, DeviceAdminEventReceiver.class);
        shadowOf(dpm).setBindDeviceAdminTargetUsers(Collections.singletonList(WORK_USER));
        shadowOf(dpm).setProfileOwner(admin);
        shadowOf(app.getSystemService(UserManager.class)).setManagedProfile(true);
        dpm.setAffiliationIds(admin, Collections.singleton("comp"));
        Intent bind = new Intent(ServiceConnector.ACTION_PROFILE_OWNER_SERVICE).setPackage(app.getPackageName());
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ProfileOwnerService.class),
                Robolectric.buildService(ProfileOwnerService.class, bind).create().get().onBind(bind));
        // Android tells a client of a lost connection only, not of its own unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
    }
}
