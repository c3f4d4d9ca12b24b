/*
 * Shows the setup step the application currently reports and sends the user to the system screen
 * that completes it. onCreate reads the step's SetupStep ordinal into commandType and builds a
 * DialogConfig from it; the label, layout and button getters read that config. checkAndClose holds
 * each step's "already done" test. It runs in onCreate, in onResume and before every button
 * action, and finishes the activity with RESULT_OK once the step is satisfied. For the
 * REQUIRED_SETTINGS step, onResume refreshes settingType, which decides which system screen
 * openSettingsScreen opens when a row is tapped.
 */
package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.help.ForceHelpCertificateInstallActivity;
import com.syneren.android.mdm.syneren.MmsManager;
import com.syneren.android.mdm.syneren.command.profile.managed.app.SettingsApplicationPolicy;
import com.syneren.android.mdm.syneren.manager.SetupStep;

import app.prefs.Cleanup;

import app.status.RequiredSettingsUi;

import app.util.ActivityLauncher;
import app.util.ActivityTaskUtil;
import app.util.AppUtil;
import app.util.ClassHolder;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.DeviceUtils;
import app.util.KeyUtil;
import app.util.Logger;
import app.util.MmsSettingsUtils;
import app.util.PolicyScheduler;
import app.util.PrefsHelper;
import app.util.RequiredSettingsChecker;

/**
 * Screen that walks the user through a pending setup step.
 */
public class ForceCommandActivity extends BaseDescriptionActivity implements View.OnClickListener {

    public static final ClassHolder LOG = new ClassHolder(ForceCommandActivity.class);
    /**
     * Static, so it keeps the top task id from the most recent onResume of any instance of this
     * activity.
     */
    public static int deviceState;
    /**
     * Compared against the request code in onActivityResult, where a match is only logged.
     */
    private final int requestCode = 1000;
    /**
     * Ordinal of a SetupStep; 0 means no step, which onCreate handles by finishing and the label
     * getters handle by returning empty text.
     */
    protected int commandType;
    /**
     * Null until onCreate gets past its early exits; every button handler calls through it.
     */
    protected ActivityLauncher setupHelper = null;
    private DialogConfig dialogConfig;
    /**
     * Starts as COMPLETE and is refreshed only in onResume for the REQUIRED_SETTINGS step, so for
     * other steps the settingType checks in onResume and openSettingsScreen see COMPLETE.
     */
    private RequiredSettingsChecker.SetupState settingType = RequiredSettingsChecker.SetupState.COMPLETE;
    /**
     * Kept across resumes so the same usage-access dialog is shown again rather than rebuilt; it
     * is cancelled in onStop.
     */
    private AlertDialog permissionDialog;
    /**
     * True until a runtime-permission result arrives and reset in onPause. The first tap on a
     * permission row therefore requests permissions, and a later tap in the same foreground
     * stretch opens the app-details page instead.
     */
    private boolean canRequestPermission = true;


    public ForceCommandActivity() {
    }

    /**
     * Returns true when it has already finished the task, and the caller must then stop.
     */
    private boolean checkAllowedOrFinish() {
        if (!ActivityLauncher.hasRunningTasks(this)) {
            finishAndRemoveTask();
            return true;
        }
        return false;
    }

    @Override
    protected String getTitleLabel() {
        // The three getters share one order: REQUIRED_SETTINGS uses fixed strings, step 0 gets
        // empty text, and any other step reads the resource ids that initDialogConfig chose.
        if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            return getString(R.string.required_setting_title);
        } else if (commandType == 0) {
            return "";
        }
        return getString(dialogConfig.titleRes);
    }

    @Override
    protected String getMessageText() {
        if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            return getString(R.string.required_setting_info_message);
        } else if (commandType == 0) {
            return "";
        }
        return getString(dialogConfig.messageRes);
    }

    @Override
    protected String getConfirmLabel() {
        // REQUIRED_SETTINGS has no confirm label because its layout shows status rows driven by
        // RequiredSettingsUi instead of a confirm button.
        if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            return "";
        }
        return getString(dialogConfig.buttonRes);
    }

    @Override
    protected int getLayoutId() {
        if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            return R.layout.activity_required_settings_view;
        }
        return R.layout.activity_force_command;
    }

    /**
     * Wires the header buttons according to the DialogConfig flags; buttons whose flag is off or
     * whose view is absent get no listener.
     */
    private void setupButtons() {
        if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            // The activity is passed as well; its onClick opens the screen for the current
            // settingType.
            RequiredSettingsUi.updateAllStatus(this, settingType, this);
        } else {
            View btnConfirm = getHeaderButton1();
            // By default header button 1 runs the step's primary action; the install branch below
            // rebinds it.
            getHeaderButton1().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onPrimaryButtonClick();
                }
            });
            View btnInstallSetting = getHeaderButton2();
            // With the install button shown, button 2 takes over the primary action and starts
            // disabled until onResume finds that unknown apps may be installed. Button 1 is
            // rebound to open the unknown-sources settings. Example: for an MMS install without
            // that permission, button 1 opens the settings, and after the user returns, button 2
            // is enabled and starts the install.
            if (dialogConfig.showInstallButton && btnInstallSetting != null) {
                btnInstallSetting.setEnabled(false);
                btnInstallSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPrimaryButtonClick();
                    }
                });
                btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SettingsApplicationPolicy.checkSettingsApplication(ForceCommandActivity.this, false);
                        ActivityLauncher settingsLauncher = new ActivityLauncher(ForceCommandActivity.this);
                        settingsLauncher.openUnknownSourcesSettings(ForceCommandActivity.this);
                    }
                });
            }

            View btnEncryptionSetting = getHeaderButton3();
            if (dialogConfig.showEncryptionButton && btnEncryptionSetting != null) {
                btnEncryptionSetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onEncryptionButtonClick();
                    }
                });
            }

            View btnSecuritySetting = getHeaderButton4();
            if (dialogConfig.showSecurityButton && btnSecuritySetting != null) {
                btnSecuritySetting.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onSecurityButtonClick();
                    }
                });
            }

            Logger.debug("ForceCommandActivity started");

            // Only the certificate step sets showHelpButton and helpActivity; the link text is
            // underlined through HTML.
            if (dialogConfig.showHelpButton) {
                TextView vw = (TextView) findViewById(R.id.btnHelp);
                vw.setVisibility(View.VISIBLE);
                String underline = "<u>" + getString(R.string.caption_install) + "</u>";
                vw.setText(Html.fromHtml(underline));
                vw.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ForceCommandActivity.this, dialogConfig.helpActivity);
                        startActivity(intent);
                    }
                });
            }
        }
    }

    /**
     * checkAndClose runs first, so a step that was finished elsewhere closes the screen instead of
     * launching settings. Each branch then opens its screen only while that step's condition still
     * holds. The encryption step also goes to the set-new-password screen here.
     */
    private void onPrimaryButtonClick() {
        if (checkAndClose()) {
            return;
        }

        SynerenApplication.AppStatus.cancelToastNow();
        SettingsApplicationPolicy.checkSettingsApplication(this, false);
        if (SetupStep.SET_NEW_PASSWORD_SETTINGS.ordinal() == commandType && PolicyScheduler.isPasswordUpdateNeeded(this)) {
            setupHelper.openSetNewPassword(this);
        } else if (SetupStep.START_ENCRYPTION_SETTINGS.ordinal() == commandType && PolicyScheduler.isStorageEncryptionEnabled(this)) {
            setupHelper.openSetNewPassword(this);
        } else if (SetupStep.INSTALL_CERTIFICATE.ordinal() == commandType && PolicyScheduler.hasCertificateUuid(this)) {
            setupHelper.openCertificateConfirm(this);
        } else if (SetupStep.INSTALL_MMS_APP.ordinal() == commandType && PolicyScheduler.isMmsEnabled(this)) {
            setupHelper.openMmsConfirm(this);
        } else if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType && !ActivityLauncher.isAllowedPermissionActivity(this, null)) {
            setupHelper.openAccessibilitySettings(this);
        } else if (SetupStep.RESTRICT_EXTERNAL_STORAGE.ordinal() == commandType && PolicyScheduler.isExternalStorageReady(this)) {
            setupHelper.openMemoryCardSettings(this);
        }
    }

    /**
     * Opens the encryption settings only while encryption is enabled and the CryptKeeper screen is
     * not already allowed.
     */
    private void onEncryptionButtonClick() {
        if (checkAndClose()) {
            return;
        }

        if (PolicyScheduler.isStorageEncryptionEnabled(this) && !ActivityLauncher.isAllowedCryptKeeper(this, null)) {
            setupHelper.openEncryptionSettings(this);
        }
    }

    /**
     * Only the password and encryption steps open the security settings; other steps do nothing
     * after the close check.
     */
    private void onSecurityButtonClick() {
        if (checkAndClose()) {
            return;
        }

        SynerenApplication.AppStatus.cancelToastNow();
        SettingsApplicationPolicy.checkSettingsApplication(this, false);
        if (SetupStep.SET_NEW_PASSWORD_SETTINGS.ordinal() == commandType && PolicyScheduler.isPasswordUpdateNeeded(this)) {
            setupHelper.openSecuritySettings(this);
        } else if (SetupStep.START_ENCRYPTION_SETTINGS.ordinal() == commandType && PolicyScheduler.isStorageEncryptionEnabled(this)) {
            setupHelper.openSecuritySettings(this);
        }
    }

    /**
     * Tests whether the current step is already satisfied. If so, it sets RESULT_OK, starts
     * HomeActivity when ActivityTaskUtil asks for it, finishes, and returns true so callers skip
     * their work. Steps not listed, and MMS_UPGRADE, never close here.
     */
    private boolean checkAndClose() {
        boolean shouldClose = false;
        if (SetupStep.SET_NEW_PASSWORD_SETTINGS.ordinal() == commandType && !PolicyScheduler.isPasswordUpdateNeeded(this)) {
            shouldClose = true;
        } else if (SetupStep.INSTALL_CERTIFICATE.ordinal() == commandType && !PolicyScheduler.hasCertificateUuid(this)) {
            shouldClose = true;
        } else if (SetupStep.START_ENCRYPTION_SETTINGS.ordinal() == commandType && DevicePolicyUtil.disableStorageEncryptionIfNeeded(this)) {
            shouldClose = true;
        } else if (SetupStep.INSTALL_MMS_APP.ordinal() == commandType) {
            int mmsState = MmsSettingsUtils.getNotifyAction(this);
            boolean isInstalledMMS = MmsManager.isMmsInstalled(this);
            // Example: state MMS_INSTALL with the app already installed clears the stored notify
            // action and closes; MMS_INSTALL without the app stays open.
            if (Cleanup.MmsState.MMS_NONE.ordinal() == mmsState) {
                shouldClose = true;
            } else if (Cleanup.MmsState.MMS_INSTALL.ordinal() == mmsState && isInstalledMMS) {
                MmsSettingsUtils.clearNotifyAction(this);
                shouldClose = true;
            } else if (Cleanup.MmsState.MMS_UNINSTALL.ordinal() == mmsState && !isInstalledMMS) {
                MmsSettingsUtils.clearNotifyAction(this);
                shouldClose = true;
            }
        } else if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            // Closes when nothing is pending, or when the application's current step is no longer
            // this one.
            if (!RequiredSettingsChecker.isRequiredSettingsPending(this)) {
                shouldClose = true;
            } else if (commandType != SynerenApplication.AppStatus.getSetupStep()) {
                shouldClose = true;
            }
        } else if (SetupStep.RESTRICT_EXTERNAL_STORAGE.ordinal() == commandType && !PolicyScheduler.isExternalStorageReady(this)) {
            shouldClose = true;
        }
        if (shouldClose) {
            setResult(Activity.RESULT_OK);
            Logger.debug("ForceCommandActivity", "shouldClose");
            if (ActivityTaskUtil.shouldStartHomeActivity2(this)) {
                startHomeActivity2(this);
            }
            finish();
        }
        return shouldClose;
    }

    /**
     * Opens the system screen that matches settingType.
     */
    private void openSettingsScreen() {
        Intent intent = null;
        SettingsApplicationPolicy.checkSettingsApplication(this, false);
        switch (settingType) {
            case PERMISSION_SETTING:
                // The first tap requests the runtime permissions. After a result, the next tap
                // shows a toast and opens this app's details page so the user can grant them by
                // hand.
                if (canRequestPermission) {
                    requestPermissions(RequiredSettingsChecker.getRequiredPermissions(), 0);
                    break;
                }
                SynerenApplication.AppStatus.showToast(getString(R.string.required_setting_permission_message), true);
                intent = ActivityLauncher.createAppDetailsIntent(SynerenApplication.AppStatus.getPackageName2());
                startActivity(intent);
                break;
            case WRITE_SETTINGS_PERMISSION:
                intent = ActivityLauncher.createWriteSettingsIntent(SynerenApplication.AppStatus.getPackageName2());
                startActivity(intent);
                break;
            case ACCESSIBILITY_SERVICE:
                intent = ActivityLauncher.createAccessibilitySettingsIntent();
                startActivity(intent);
                break;
            case USAGE_STATS:
            case WORK_USAGE_STATS:
                intent = ActivityLauncher.createUsageAccessIntent();
                startActivity(intent);
                break;
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                intent = ActivityLauncher.createAllFilesAccessIntent(SynerenApplication.AppStatus.getPackageName2());
                startActivity(intent);
                break;
            // Nothing left to configure, or an unhandled state: return home if needed and finish.
            case COMPLETE:
            default:
                Logger.debug("ForceCommandActivity", "startActivity() case COMPLETE");
                if (ActivityTaskUtil.shouldStartHomeActivity2(this)) {
                    startHomeActivity2(this);
                }
                finish();
        }
    }

    /**
     * The context argument is used only as the Intent's source; the activity itself starts
     * HomeActivity.
     */
    private void startHomeActivity2(Context context) {
        Logger.debug("ForceCommandActivity", "call startHomeActivity()");
        Intent homeActivityIntent = new Intent(context, HomeActivity.class);
        startActivity(homeActivityIntent);
    }

    /**
     * Returns false only while an MMS uninstall is pending and the app is still installed; every
     * other case returns true.
     */
    @Override
    protected boolean shouldFinishOnRemove() {
        if (SetupStep.INSTALL_MMS_APP.ordinal() == commandType) {
            int mmsState = MmsSettingsUtils.getNotifyAction(this);
            boolean isInstalledMMS = MmsManager.isMmsInstalled(this);
            if (Cleanup.MmsState.MMS_UNINSTALL.ordinal() == mmsState && isInstalledMMS) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String getHeaderButton2Text() {
        // The three header text getters return empty text when their button flag is off.
        if (dialogConfig.showInstallButton) {
            return getString(R.string.install_button);
        }
        return "";
    }

    @Override
    protected String getHeaderButton3Text() {
        if (dialogConfig.showEncryptionButton) {
            return getString(R.string.encryption_button);
        }
        return "";
    }

    @Override
    protected String getHeaderButton4Text() {
        if (this.dialogConfig.showSecurityButton) {
            return getString(R.string.security_button);
        }
        return "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // commandType is read and the config built before super.onCreate, because the overridden
        // getters dereference dialogConfig and it must exist before any of them run.
        this.commandType = SynerenApplication.AppStatus.getSetupStep();
        initDialogConfig();

        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // A launch without extras or with no pending step cancels at once.
        if (intent.getExtras() == null || commandType == 0) {
            setResult(Activity.RESULT_CANCELED);
            if (ActivityTaskUtil.shouldStartHomeActivity2(this)) {
                startHomeActivity2(this);
            }
            finish();
            return;
        }
        if (checkAllowedOrFinish()) {
            return;
        }
        // Built on the application context so it does not depend on this activity's lifetime.
        this.setupHelper = new ActivityLauncher(getApplicationContext());
        // The close check runs before setupButtons, so an already satisfied step never wires its
        // buttons.
        if (checkAndClose()) {
            return;
        }
        setupButtons();
    }

    /**
     * Starts from settings_button with every flag off. Each step then overrides the title,
     * message, button and flags; a step that matches no branch keeps zero resource ids.
     */
    protected void initDialogConfig() {
        this.dialogConfig = new DialogConfig();
        this.dialogConfig.buttonRes = R.string.settings_button;
        if (SetupStep.SET_NEW_PASSWORD_SETTINGS.ordinal() == commandType) {
            this.dialogConfig.titleRes = R.string.update_password_title;
            this.dialogConfig.messageRes = R.string.update_password_confirm_msg;
            this.dialogConfig.buttonRes = R.string.password_button;

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            // The security button appears only when the accessibility service is enabled, the
            // device supports security settings without restriction, and the keyguard reports a
            // secure lock.
            if (AppUtil.isAccessibilityServiceEnabled(ForceCommandActivity.this)) {
                if (DeviceCapabilities.supportsSecuritySettings() && !DeviceCapabilities.hasSecuritySettingRestriction() && keyguardManager.isDeviceSecure()) {
                    this.dialogConfig.messageRes = R.string.update_password_confirm_security_setting_msg;
                    this.dialogConfig.showSecurityButton = true;
                }
            }

        } else if (SetupStep.INSTALL_CERTIFICATE.ordinal() == commandType) {
            this.dialogConfig.titleRes = R.string.certinstall_title;
            this.dialogConfig.messageRes = R.string.certinstall_confirm_msg;
            this.dialogConfig.helpActivity = ForceHelpCertificateInstallActivity.class;
            this.dialogConfig.showHelpButton = true;
            this.dialogConfig.buttonRes = R.string.start_install_button;
        } else if (SetupStep.START_ENCRYPTION_SETTINGS.ordinal() == commandType) {
            this.dialogConfig.titleRes = R.string.storage_encryption_title;
            this.dialogConfig.messageRes = R.string.storage_encrypt_confirm_msg;
            this.dialogConfig.showEncryptionButton = true;
            this.dialogConfig.buttonRes = R.string.password_button;
        } else if (SetupStep.INSTALL_MMS_APP.ordinal() == commandType) {
            Context appContext = getApplicationContext();
            int mmsState = MmsSettingsUtils.getNotifyAction(appContext);
            if (Cleanup.MmsState.MMS_INSTALL.ordinal() == mmsState) {
                this.dialogConfig.titleRes = R.string.mms_install_tile;
                // A device owner always gets the plain install message. For other installs the
                // message, and whether the install button shows, depend on whether unknown apps
                // may be installed.
                boolean deviceOwner = DeviceOwnerUtil.isDeviceOwnerApp2(getApplicationContext());
                if (deviceOwner) {
                    DeviceUtils.canInstallUnknownApps(getApplicationContext());
                    this.dialogConfig.messageRes = R.string.mms_install_confirm_msg;
                } else {
                    boolean installFromHere = DeviceUtils.canInstallUnknownApps(getApplicationContext());
                    if (installFromHere) {
                        this.dialogConfig.messageRes = R.string.mms_install_confirm_msg;
                    } else {
                        this.dialogConfig.messageRes = R.string.mms_install_confirm_with_unknownsource_msg;
                        this.dialogConfig.showInstallButton = true;
                    }
                }

                // Example: no unknown-app permission sets showInstallButton, so the primary button
                // reads as the unknown-source action and the separate install button does the
                // install.
                if (this.dialogConfig.showInstallButton) {
                    this.dialogConfig.buttonRes = R.string.unknownsource_button;
                } else {
                    this.dialogConfig.buttonRes = R.string.install_button;
                }

            } else if (Cleanup.MmsState.MMS_UNINSTALL.ordinal() == mmsState) {
                this.dialogConfig.titleRes = R.string.mms_uninstall_title;
                this.dialogConfig.messageRes = R.string.mms_uninstall_confirm_msg;
            } else if (Cleanup.MmsState.MMS_UPGRADE.ordinal() == mmsState) {
                // An upgrade reads as "update" when the app is present and as "install" when it is
                // not.
                boolean installedMMS = MmsManager.isMmsInstalled(appContext);
                if (installedMMS) {
                    this.dialogConfig.titleRes = R.string.mms_update_title;
                    this.dialogConfig.messageRes = R.string.mms_update_confirm_msg;
                } else {
                    this.dialogConfig.titleRes = R.string.mms_install_tile;
                    this.dialogConfig.messageRes = R.string.mms_install_confirm_msg;
                }
            }
        } else if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            this.dialogConfig.titleRes = R.string.accessibility_title;
            this.dialogConfig.messageRes = R.string.accessibility_msg;
        } else if (SetupStep.RESTRICT_EXTERNAL_STORAGE.ordinal() == commandType) {
            this.dialogConfig.titleRes = R.string.external_storage_unmount_titile;
            this.dialogConfig.messageRes = R.string.external_storage_unmount_msg;
            this.dialogConfig.buttonRes = R.string.external_storage_unmount_button;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys that KeyUtil accepts go to the normal handling. For the others, false is returned
        // without calling super.
        boolean b = KeyUtil.isNotNavigationKey(keyCode, event);
        return b ? super.onKeyDown(keyCode, event) : b;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen re-arms the runtime request, so the next visit asks again before
        // falling back to app details.
        canRequestPermission = true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Any result, granted or denied, switches the next permission tap to the app-details
        // fallback.
        canRequestPermission = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        int taskId = ActivityLauncher.getTopTaskId(this);
        deviceState = taskId;

        // settingType is refreshed before the close check, so the rows and later taps reflect what
        // the user changed in settings.
        if (SetupStep.REQUIRED_SETTINGS.ordinal() == commandType) {
            settingType = RequiredSettingsChecker.getSetupState(this);
            RequiredSettingsUi.updateAllStatus(this, settingType, this);
        }

        if (checkAndClose()) {
            return;
        }

        // The install button becomes usable once unknown apps may be installed.
        if (dialogConfig.showInstallButton && getHeaderButton2() != null) {
            // Re-evaluated on each resume because the user may have just granted the permission in
            // the unknown-sources screen.
            getHeaderButton2().setEnabled(DeviceUtils.canInstallUnknownApps(getApplicationContext()));
        }

        // The usage-access dialog appears only when the stored flag is set and usage access is the
        // setting still pending. It cannot be cancelled, so the user must go to the settings
        // screen.
        boolean isPreferenceUsageStats = PrefsHelper.getBoolean(this, "usage_stats_function_changed", false);
        if (isPreferenceUsageStats
                && SetupStep.REQUIRED_SETTINGS.ordinal() == commandType
                && settingType == RequiredSettingsChecker.SetupState.USAGE_STATS) {
            if (permissionDialog == null) {
                permissionDialog = new AlertDialog.Builder(this, R.style.SynerenAlertDialogStyle)
                        .setCancelable(false)
                        .setMessage(getString(R.string.required_settings_usage_stats_message))
                        .setPositiveButton(getString(R.string.required_setting_layout_setting_dialog_button), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SettingsApplicationPolicy.checkSettingsApplication(ForceCommandActivity.this, false);
                                openSettingsScreen();
                            }
                        })
                        .create();
                permissionDialog.show();
            } else if (!permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        } else if (!RequiredSettingsChecker.isCallRedirectionSet(this)
                && settingType == RequiredSettingsChecker.SetupState.DEFAULT_CALL_REDIRECTION_APP) {
            new AlertDialog.Builder(this, R.style.SynerenAlertDialogStyle)
                    .setCancelable(false)
                    .setMessage(getString(R.string.required_setting_call_redirection_app_message))
                    .setPositiveButton(getString(R.string.required_setting_layout_setting_dialog_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = ActivityLauncher.createManageDefaultAppsIntent();
                            startActivity(intent);
                        }
                    })
                    .create()
                    .show();
        }
    }

    @Override
    public void onStop() {
        // Cancelling on stop hides the dialog while the screen is not visible; onResume shows it
        // again through the kept reference.
        if (permissionDialog != null) {
            permissionDialog.cancel();
        }
        super.onStop();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode) {
            Logger.debug("ForceCommandActivity", "onActivityResult: " + resultCode);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps on the required-settings rows arrive here.
        openSettingsScreen();
    }

    /**
     * Defaults are zero ids and hidden buttons; initDialogConfig fills it once per creation.
     */
    protected class DialogConfig {
        public int titleRes = 0;
        public int messageRes = 0;
        public int buttonRes = 0;
        public boolean showEncryptionButton = false;
        public boolean showInstallButton = false;
        public boolean showSecurityButton = false;
        public boolean showHelpButton = false;
        public Class helpActivity;
    }
}
