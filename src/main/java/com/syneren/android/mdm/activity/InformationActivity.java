/*
 * Shows the device management information screen. It hosts a setup introduction until the
 * "setup_complete" preference is true, and a tabbed information fragment after that. The current
 * page and scroll position live in static fields: onCreate reads them from the starting intent,
 * and createIntentWithState writes them into a new one so a later launch resumes in the same
 * place. A "/launch" deep link stores alias and pass defaults, while any other data clears them.
 * While setup is unfinished the activity requests lock task, and pressing back on the setup screen
 * of a device owner opens dialogs that lead to finishing provisioning or wiping the device.
 */
package com.syneren.android.mdm.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.help.WebViewActivity;
import com.syneren.android.mdm.syneren.command.EraseDevice;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.prefs.SharedPreferences2;

import app.util.ActivityLauncher;
import app.util.ClassHolder;
import app.util.DefaultInputStore;
import app.util.DeviceOwnerUtil;
import app.util.PrefsHelper;

import app.devicemanagement.PolicyFragment;
import app.devicemanagement.InformationTabsFragment;
import app.devicemanagement.SetupIntroFragment;

public class InformationActivity extends BaseProfileActivity {
    /**
     * Its getType() supplies the target class for createIntent and createIntentWithState.
     */
    public static final ClassHolder logger = new ClassHolder(InformationActivity.class);
    /**
     * The fragment tags are the simple class names of the two content fragments, and getContentTag
     * returns them.
     */
    public final static String completedFragmentTag = InformationTabsFragment.class.getSimpleName();
    public final static String setupFragmentTag = SetupIntroFragment.class.getSimpleName();
    /**
     * Shared across instances; onCreate overwrites both from the starting intent, defaulting to 0.
     */
    private static int currentPage = 0;
    private static int scrollViewY = 0;

    /**
     * Carries the saved page and scroll offset as extras so the new activity restores them in
     * onCreate. createIntent leaves them out, so its activity starts at page 0 with no scroll.
     */
    public static Intent createIntentWithState() {
        Intent intent = new Intent(SynerenApplication.AppStatus.getAppContext(), logger.getType());
        intent.putExtra("currentPage", currentPage);
        intent.putExtra("scrollViewY", scrollViewY);
        return intent;
    }

    /**
     * Only an app URI whose path is exactly "/launch" stores defaults. A missing URI, a foreign
     * URI or any other path clears them, so an ordinary launch drops values set by an earlier
     * link.
     */
    private void handleDeepLink(Uri uri) {
        if (uri == null || !DefaultInputStore.INSTANCE.isAppUri(this, uri) || !uri.getPath().equals("/launch")) {
            fallbackToDefault();
            return;
        }
        handleLaunchLink(uri);
    }

    /**
     * Nothing to do here, because an AlertDialog closes itself after a button is clicked.
     */
    private static void onCancelClicked(DialogInterface dialog, int which) {
    }

    /**
     * Opens the confirmation dialog before dismissing this one.
     */
    private void onFinishClicked(DialogInterface dialog, int which) {
        showFinishProvisioningDialog();
        dialog.dismiss();
    }

    private void onWipeClicked(DialogInterface dialog, int which) {
        showWipeDialog();
        dialog.dismiss();
    }

    /**
     * Wipes the device through EraseDevice with no confirmation beyond this dialog.
     */
    private void onWipeConfirmed(DialogInterface dialog, int which) {
        EraseDevice.wipeForEmergencyDevicePolicy(this);
    }

    /**
     * Clears the lock task package list and leaves lock task before finishing, so the device is no
     * longer pinned to this screen.
     */
    private void onFinishConfirmed(DialogInterface dialog, int which) {
        DeviceOwnerUtil.clearLockTaskPackages(this);
        ActivityLauncher.stopLockTaskIfActive(this);
        finish();
    }

    /**
     * Either query parameter may be absent, in which case getQueryParameter gives null and that
     * null is passed to setDefaults.
     */
    private void handleLaunchLink(Uri uri) {
        String alias = uri.getQueryParameter("alias");
        String pass = uri.getQueryParameter("pass");
        DefaultInputStore.INSTANCE.setDefaults(this, alias, pass);
    }

    private void fallbackToDefault() {
        DefaultInputStore.INSTANCE.clearDefaults(this);
    }

    public static Intent createIntent() {
        return new Intent(SynerenApplication.AppStatus.getAppContext(), logger.getType());
    }

    public static int getCurrentPage () {
        return currentPage;
    }

    public static int getScrollViewY() {
        return scrollViewY;
    }

    /**
     * First step of the back-press flow on the setup screen: Finish leads to the provisioning
     * confirmation, Wipe leads to the wipe confirmation and Cancel just closes the dialog.
     */
    private void showFinishDialog() {
        android.app.AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.provisioning_finish_detail_dialog);
        builder.setPositiveButton(R.string.finish_button, (dialog, which) -> onFinishClicked(dialog, which));
        builder.setNegativeButton(R.string.wipe_button, (dialog, which) -> onWipeClicked(dialog, which));
        builder.setNeutralButton(R.string.cancel_button, (dialog, which) -> onCancelClicked(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showWipeDialog() {
        android.app.AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.provisioning_wipe_dialog);
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> onWipeConfirmed(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void showFinishProvisioningDialog() {
        android.app.AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.provisioning_finish_dialog);
        builder.setPositiveButton(R.string.ok_button, (dialog, which) -> onFinishConfirmed(dialog, which));

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public static void setCurrentPage(int currentPageIndex) {
        currentPage = currentPageIndex;
    }

    public static void setScrollViewY(int y) {
        scrollViewY = y;
    }

    @Override
    protected PolicyFragment createContentFragment() {
        // The same setup_complete preference, defaulting to false, also decides the tag and the
        // options menu, so all three agree whenever they are read together.
        if ((Boolean) SharedPreferences2.getPreference(getApplicationContext(), "setup_complete", false)) {
            return new InformationTabsFragment();
        } else {
            return new SetupIntroFragment();
        }
    }

    @Override
    protected String getContentTag() {
        if ((Boolean) SharedPreferences2.getPreference(getApplicationContext(), "setup_complete", false)) {
            return completedFragmentTag;
        } else {
            return setupFragmentTag;
        }
    }

    @Override
    protected int getContainerId() {
        return R.id.information_root;
    }


    /**
     * The options menu is offered only after setup is complete.
     */
    @Override
    public boolean hasOptionsMenu() {
        if ((Boolean) SharedPreferences2.getPreference(getApplicationContext(), "setup_complete", false)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onPreCreate() {
        getSupportActionBar().setElevation(0f);
    }

    @Override
    protected void updateTitle() {
        getSupportActionBar().setTitle(R.string.app_name);
    }

    /**
     * Back first returns from tab 1 to tab 0. On the setup screen of a device-owner app it opens
     * the finish dialog instead of leaving. In every other case default handling applies.
     */
    @Override
    public void onBackPressed() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.information_root);
        if (currentFragment instanceof InformationTabsFragment) {
            InformationTabsFragment informationTabsFragment = (InformationTabsFragment) currentFragment;
            if (informationTabsFragment.getCurrentTab() == 1) {
                informationTabsFragment.setCurrentTab(0);
                return;
            }
        }

        if (currentFragment instanceof SetupIntroFragment && DeviceOwnerUtil.isDeviceOwnerApp2(this)) {
            showFinishDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Opens the privacy policy URL from resources in WebViewActivity, passing its title and
     * is_provisioning_set_up set to true.
     */
    public void onClickPrivacyPolicy(View view) {
        String url = getResources().getString(R.string.privacy_link_url);
        Intent intent = new Intent(InformationActivity.this, WebViewActivity.class);
        intent.putExtra("help_web_view_title", getString(R.string.privacy_text));
        intent.putExtra("help_web_view_url", url);
        intent.putExtra("is_provisioning_set_up", true);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0 when the extra is missing, so only positive ids cancel a
            // notification.
            final int notifyId = extras.getInt("notifyId");
            if (notifyId > 0) {
                NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notifyId);
            }
        }

        handleDeepLink(getIntent().getData());

        // The shared page and scroll values are reset on every creation; an intent without these
        // extras restores 0.
        currentPage = getIntent().getIntExtra("currentPage", 0);
        scrollViewY = getIntent().getIntExtra("scrollViewY", 0);

        // After setup the service is started. During setup lock task is requested, unless the
        // remove_device flag is set.
        if ((Boolean) SharedPreferences2.getPreference(getApplicationContext(), "setup_complete", false)) {
            ServiceLauncher.startSynerenService(this, false);
        } else {
            if (!PrefsHelper.getBoolean(getApplicationContext(), "remove_device", false)) {
                ActivityLauncher.startLockTaskIfPermitted(this);
            }
        }
    }

    /**
     * Repeats the lock task request on every resume, but only for a device owner with setup
     * unfinished and remove_device unset, so returning from another screen pins the device again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this)) {
            if (!(Boolean) SharedPreferences2.getPreference(getApplicationContext(), "setup_complete", false)) {
                if (!PrefsHelper.getBoolean(getApplicationContext(), "remove_device", false)) {
                    ActivityLauncher.startLockTaskIfPermitted(this);
                }
            }
        }
    }
}
