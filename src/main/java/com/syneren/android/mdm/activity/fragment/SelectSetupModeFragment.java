/*
 * Lets the user choose how the app takes control of the device: full device owner, work profile or
 * legacy device admin. It then launches the matching system flow. The launch intent's setup-wizard
 * extras, the setup-required state and Google Play services availability decide which radio
 * buttons appear. The Next button sends the checked choice to startProvisioning or
 * ensureDeviceAdmin. onActivityResult picks up the system's answer and either finishes the
 * activity, shows a cancel toast, or moves on to the next setup screen. For work profiles, a
 * receiver registered before launch is removed again when the result or the provisioning broadcast
 * arrives.
 */
package com.syneren.android.mdm.activity.fragment;

import android.accounts.Account;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InputActivity;

import app.core.PackageChecker;

import app.util.ProvisionState;
import app.util.AppUtil;
import app.util.DeviceCapabilities;
import app.util.RequiredSettingsChecker;
import app.util.DeviceOwnerUtil;
import app.util.ProvisioningExtras2;

import app.devicemanagement.BaseSetupFragment;

/**
 * Offers device owner, work profile or legacy device admin setup. Request codes 1, 2 and 3 link
 * each launch to its branch in onActivityResult.
 */
public class SelectSetupModeFragment extends BaseSetupFragment {

    @Override
    protected String getTitleText() {
        return getString(R.string.select_mode_fragment_header_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_select_setup_mode;
    }

    @Override
    protected String getDetailMessage() {
        return getString(R.string.select_mode_fragment_secondary_text);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        initModeButtons();
        return view;
    }

    /**
     * Both conditions must hold: setup is still required and the activity was started with the
     * setup-wizard extras. A normal launch from the launcher therefore never shows device owner
     * mode.
     */
    private boolean isSetupAllowed(Intent intent) {
        return (ProvisionState.isSetupRequired(getContext())
                && ProvisioningExtras2.hasSetupWizardExtra(intent));
    }

    /**
     * The checks run in order and only ever hide buttons, so a later check cannot bring one back.
     * For example, with setup-wizard extras but no Play services, the legacy button is hidden
     * first and then the device owner and profile buttons too. No button ends up checked and Next
     * does nothing.
     */
    private void initModeButtons() {
        RadioButton deviceOwnerButton =  rootView.findViewById(R.id.select_mode_deviceowner_radiobutton);
        RadioButton profileButton =  rootView.findViewById(R.id.select_mode_workprofile_radiobutton);
        RadioButton legacyButton =  rootView.findViewById(R.id.select_mode_regacy_radiobutton);
        Intent intent = getActivity().getIntent();

        // Android 11 uses its own label for the device owner mode
        if (DeviceCapabilities.isAtLeastR()) {
            deviceOwnerButton.setText(R.string.select_mode_11_deviceowner_type_text);
        }

        // legacy mode is not offered when started with the setup wizard extras
        if (ProvisioningExtras2.hasSetupWizardExtra(intent)) {
            legacyButton.setVisibility(View.GONE);
        }

        // device owner setup
        if (!isSetupAllowed(intent)) {
            deviceOwnerButton.setVisibility(View.GONE);
        }

        // only legacy mode
        if (!AppUtil.isPlayServicesAvailable(getContext())) {
            deviceOwnerButton.setVisibility(View.GONE);
            profileButton.setVisibility(View.GONE);
        }

        // select first displayed item
        if (deviceOwnerButton.getVisibility() == View.VISIBLE) {
            deviceOwnerButton.setChecked(true);
        } else if (profileButton.getVisibility() == View.VISIBLE) {
            profileButton.setChecked(true);
        } else if (legacyButton.getVisibility() == View.VISIBLE) {
            legacyButton.setChecked(true);
            // request legacy setup if no google play service
            if (!AppUtil.isPlayServicesAvailable(getContext())) {
                ensureDeviceAdmin();
            }
        }

        final Button nextButton = rootView.findViewById(R.id.next_button);
        // Guards against a layout that has no next_button; in that case no choice can be
        // confirmed.
        if (nextButton != null) {
            nextButton.setVisibility(View.VISIBLE);
            nextButton.setOnClickListener(v -> handleNextClick(deviceOwnerButton,
                    profileButton, legacyButton, v));
        }
    }

    /**
     * The buttons are checked in the same priority order as the default selection, and at most one
     * branch runs.
     */
    private void handleNextClick(RadioButton deviceOwnerButton, RadioButton profileButton,
                                 RadioButton legacyButton, View v) {
        if (deviceOwnerButton.isChecked()) {
            // The provisioning-started mark is recorded before the system flow launches, so it
            // exists even if that flow ends the process.
            DeviceOwnerUtil.markProvisioningStarted(getContext());
            // request code 2: device owner provisioning
            startProvisioning(DevicePolicyManager.ACTION_PROVISION_MANAGED_DEVICE, 2);
        } else if (profileButton.isChecked()) {
            // The receiver must be registered before launch, or the
            // ACTION_MANAGED_PROFILE_PROVISIONED broadcast could arrive with nothing listening.
            registerWorkReceiver();
            // request code 3: work profile provisioning
            startProvisioning(DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE, 3);
        } else if (legacyButton.isChecked()) {
            ensureDeviceAdmin();
        }
    }

    /**
     * Builds the provisioning intent in this order: the admin component, then migration extras,
     * then the consent and keep-account flags. It launches the intent only if some activity can
     * handle it. Otherwise a toast is shown and no result callback will follow.
     */
    private void startProvisioning(String action, int requestCode) {
        final Context context = getActivity();
        Intent provisioningIntent = new Intent(action);
        provisioningIntent.putExtra(
                DevicePolicyManager.EXTRA_PROVISIONING_DEVICE_ADMIN_COMPONENT_NAME,
                DeviceAdminEventReceiver.getComponentName(getActivity()));

        final PersistableBundle adminExtras = new PersistableBundle();
        addMigrationExtras(provisioningIntent, adminExtras);

        disableSkipUserConsent(provisioningIntent);
        disableKeepAccountOnMigration(provisioningIntent);
        // An empty bundle is left out, so the admin-extras extra appears only when the
        // setup-wizard extras supplied values.
        if (adminExtras.size() > 0) {
            provisioningIntent.putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE, adminExtras);
        }
        // startActivityForResult would throw ActivityNotFoundException on devices with no
        // provisioning activity; this check avoids it.
        if (provisioningIntent.resolveActivity(context.getPackageManager()) != null) {
            startActivityForResult(provisioningIntent, requestCode);
        } else {
            Toast.makeText(context, R.string.provisioning_not_supported, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Runs only for launches that carry the setup-wizard extras. The account to migrate is added
     * only if one is present. The remaining wizard extras are copied into adminExtras, which the
     * caller attaches.
     */
    private void addMigrationExtras(Intent provisioningIntent, PersistableBundle adminExtras) {
        final Intent currentIntent = getActivity().getIntent();
        if (!ProvisioningExtras2.hasSetupWizardExtra(currentIntent)) {
            return;
        }
        Account account = ProvisioningExtras2.getAccount(currentIntent);
        if (account != null) {
            provisioningIntent.putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_ACCOUNT_TO_MIGRATE, account);
        }
        ProvisioningExtras2.copyExtrasToBundle(currentIntent, adminExtras);
    }

    /**
     * On a dev build that is not device owner, a warning toast is shown that normal mode cannot
     * run. Activation is still requested afterwards.
     */
    private void ensureDeviceAdmin() {
        if (PackageChecker.isDevBuild(getContext())
            && !DeviceOwnerUtil.isDeviceOwnerApp2(getActivity())) {
            SynerenApplication.AppStatus.showToast(
                    "DEVアプリのため、通常モードの動作ができません。", true);
        }
        requestDeviceAdmin();
    }

    /**
     * The keep-account extra exists from API 26 (O). It is set to false only for work profile
     * provisioning; device owner intents are left unchanged.
     */
    private void disableKeepAccountOnMigration(Intent provisioningIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE
                .equals(provisioningIntent.getAction())) {
            provisioningIntent.putExtra(
                    DevicePolicyManager.EXTRA_PROVISIONING_KEEP_ACCOUNT_ON_MIGRATION, false);
        }
    }

    /**
     * Uses the literal extra key instead of a DevicePolicyManager constant. Like the keep-account
     * flag, it applies only on O and later and only to managed-profile intents.
     */
    private void disableSkipUserConsent(Intent provisioningIntent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        if (DevicePolicyManager.ACTION_PROVISION_MANAGED_PROFILE
                .equals(provisioningIntent.getAction())) {
            provisioningIntent.putExtra(
                    "android.app.extra.PROVISIONING_SKIP_USER_CONSENT", false);
        }
    }

    /**
     * Opens the system screen for activating DeviceAdminEventReceiver and shows the app's
     * explanation string there. The result returns under request code 1.
     */
    private void requestDeviceAdmin() {
        ComponentName deviceAdmin = new ComponentName(getActivity(), DeviceAdminEventReceiver.class);
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getResources().getString(R.string.DevicePolicy_DeviceAdminAdd_Explanation));
        // request code 1: device admin activation
        startActivityForResult(intent, 1);
    }

    /**
     * A Broadcast receiver to track if work profile setup has been complete during this interaction
     * session.
     */
    public class WorkEnabledReceiver extends BroadcastReceiver {
        /**
         * Unregisters first so that it handles the broadcast once. It then disables the whole
         * package through the fragment's own context, not the context passed in. DONT_KILL_APP
         * stops the disable from killing the running process.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterWorkReceiver();
            // Disable the application once the work profile has been provisioned.
            final PackageManager packageManager = getContext().getPackageManager();
            packageManager.setApplicationEnabledSetting(getContext().getPackageName(),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }

    /**
     * Non-null only between registerWorkReceiver and unregisterWorkReceiver. Calls to unregister
     * check it, so they are safe to repeat.
     */
    public WorkEnabledReceiver workEnabledReceiver;
    /**
     * Clearing the field after unregistering means a second call, such as from onReceive followed
     * by onActivityResult, does nothing.
     */
    public void unregisterWorkReceiver() {
        if (workEnabledReceiver != null) {
            getContext().unregisterReceiver(workEnabledReceiver);
            workEnabledReceiver = null;
        }
    }

    /**
     * Replaces any earlier reference in the field. Only the newest receiver can later be
     * unregistered through unregisterWorkReceiver.
     */
    public void registerWorkReceiver() {
        workEnabledReceiver = new WorkEnabledReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(DevicePolicyManager.ACTION_MANAGED_PROFILE_PROVISIONED);
        getContext().registerReceiver(workEnabledReceiver, filter);
    }

    /**
     * Each request code returns after its own branch. Codes other than 1, 2 and 3 are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        final Activity activity = getActivity();
        // Our activity is done.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (requestCode == 1) {
            // Finish activity if admin was not activated, otherwise proceed with setup.
            if (resultCode == Activity.RESULT_OK) {
                // This fragment is removed before the next screen or activity is shown, so it is
                // not left underneath.
                removeFragment(this);

                final Fragment fragment = RequiredSettingsChecker.createAdminFragment(getActivity());
                // A non-null fragment from RequiredSettingsChecker is shown in place of this one.
                // Null means the flow goes straight to InputActivity.
                if (fragment != null) {
                    replaceInformationFragment(fragment);
                } else {
                    Intent i = new Intent();
                    i.setClass(getContext(), InputActivity.class);
                    startActivity(i);
                }
            } else {
                // Declining admin activation ends the flow without setting a result.
                getActivity().finish();
            }
            return;
        } else if (requestCode == 2) {
            if (resultCode == Activity.RESULT_OK) {
                // Close this flow with RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                // On cancel or failure the activity stays open on this screen, so the user can
                // choose a mode again.
                Toast.makeText(getActivity(), getString(R.string.afw_provisioning_cancel_message),
                        Toast.LENGTH_SHORT).show();
            }
            return;
        } else if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                // Unregisters on success and on failure, so the receiver never outlives the
                // provisioning attempt that registered it.
                unregisterWorkReceiver();
                // Close this flow with RESULT_OK.
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(), getString(R.string.afw_provisioning_cancel_message),
                        Toast.LENGTH_SHORT).show();

                unregisterWorkReceiver();
            }
            return;
        }
    }
}
