/*
 * Runs one setup step that leads the user to each setting still missing, or, in account modify
 * mode, to an account choice. Each onResume asks RequiredSettingsChecker for the current state and
 * stores it in settingType. It then completes the step, moves on, shows the missing setting, or
 * waits for onClick on the account radio buttons. requestSetting decides whether the setting opens
 * at once, runtime permissions are requested, or a confirm dialog appears whose positive button
 * calls openSetting(false). onPause resets promptAllowed and dismisses the dialog, so coming back
 * from a settings screen re-checks from scratch. A PolicyMonitorThread runs from onCreate to
 * onDestroy unless ServiceLauncher already reports the service running.
 */
package app.devicemanagement;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.UserManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.activity.InputActivity;
import com.syneren.android.mdm.activity.SettingsAppStartActivity;
import com.syneren.android.mdm.service.PolicyMonitorThread;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.policy.ItemListManager;
import app.prefs.SharedPreferences2;
import app.status.RequiredSettingsUi;
import app.util.ActivityLauncher;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DeviceUtils;
import app.util.RequiredSettingsChecker;
import app.util.RequiredSettingsChecker.SetupState;

/**
 * Setup step that walks the user through each setting RequiredSettingsChecker still requires. In account
 * modify mode it offers account change, Play account change, clearing provisioning or moving on.
 * settingType starts at COMPLETE, so a first refresh that also finds COMPLETE does not count as a
 * change.
 */
public class RequiredSettingsFragment extends BaseSetupFragment implements View.OnClickListener {
    /**
     * The one settings dialog. showSettingDialog checks it so that no second dialog stacks on a
     * showing one, and onPause dismisses it.
     */
    private Dialog dialog;
    /**
     * Kept so a restart can stop the earlier thread and onDestroy can stop it. It stays null when
     * the service was already running.
     */
    private PolicyMonitorThread mUninstallThread;
    /**
     * The state from the last onResume. The button text, the message, requestSetting and
     * openSetting all switch on it.
     */
    private RequiredSettingsChecker.SetupState settingType = SetupState.COMPLETE;
    /**
     * While true, PERMISSION_SETTING requests the permissions directly. onRequestPermissionsResult
     * clears it so the next attempt shows the explaining dialog, and onPause sets it back.
     */
    private boolean promptAllowed = true;

    // アカウント変更、キッティング解除の処理をします。
    private void handleAccountModifySelection() {
        // Views are looked up on the activity, so the account modify layout from getLayoutId must
        // be the one inflated. onClick only calls this method in that mode.
        RadioButton accountModifyButton = getActivity().findViewById(R.id.account_modify_button);
        if (accountModifyButton.isChecked()) {
            // アカウント変更を選択したときの処理
            Context context = getContext();

            // The stored account name is cleared first. Only the add-account callback writes a new
            // one, and only if a Google account then exists.
            DeviceOwnerUtil.setProvisioningAccountName(context, "");
            Account googleAccount = DeviceUtils.getGoogleAccount(context);
            // Both branches lift DISALLOW_MODIFY_ACCOUNTS. When an account already exists, nothing
            // more happens and the restriction stays lifted.
            if (googleAccount != null) {
                DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
            } else {
                DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
                ActivityLauncher.prepareExternalLaunch(getActivity());
                // アカウント追加時に実行される処理です。
                AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        // The callback can arrive after the fragment is detached or the activity
                        // is finishing. Returning here avoids touching a null activity.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // If setup was marked complete while the add screen was open, the callback
                        // leaves everything as it is.
                        Boolean initialSetup = (Boolean) SharedPreferences2.getPreference(SynerenApplication.AppStatus.getAppContext(), "setup_complete", false);
                        if (initialSetup) {
                            return;
                        }

                        Account googleAccount = DeviceUtils.getGoogleAccount(getContext());
                        if (googleAccount != null) {
                            DeviceOwnerUtil.setProvisioningAccountName(getContext(), googleAccount.name);
                            // ホーム画面に戻る
                            ActivityLauncher.startHome(getActivity());
                        }
                    }
                };
                // Googleアカウント（Playアカウント）のアカウント追加画面を表示する
                AccountManager.get(context).addAccount(
                        "com.google", null, null, null, getActivity(), callback, null);
                // addAccount returns at once and the callback runs later, so the restriction is
                // put back before the user has finished adding the account.
                DeviceOwnerUtil.addUserRestriction(getContext(), UserManager.DISALLOW_MODIFY_ACCOUNTS);
            }
        } else {
            // The three other choices are checked in order. If none is checked, the click does
            // nothing.
            RadioButton defaultDpcButton = getActivity().findViewById(R.id.device_owner_provisioning_skip_button);
            RadioButton cancelButton = getActivity().findViewById(R.id.setup_next_button);
            RadioButton playAccountModifyButton = getActivity().findViewById(R.id.play_account_modify_button);
            // Clearing provisioning is destructive, so it only runs from the dialog's positive
            // button.
            if (defaultDpcButton.isChecked()) {
                // キッティング解除が選択されてOKボタンを押したとき ↓↓
                AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(getContext());
                builder.setTitle(R.string.app_name);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(getString(R.string
                        .afw_provisioning_skip_confirmation_message));
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // This path resets provisioning, clears the account name, gives up device
                        // owner, then finishes the activity. It never calls completeStep.
                        DeviceOwnerUtil.resetProvisioning(getContext());

                        ActivityLauncher.prepareExternalLaunch(getActivity());

                        DeviceOwnerUtil.setProvisioningAccountName(getContext(), "");
                        dialog.dismiss();

                        DeviceOwnerUtil.clearDeviceOwner(getContext());
                        Toast.makeText(getContext(), getString(R.string.afw_device_owner_clear_message), Toast.LENGTH_LONG).show();
                        getActivity().finish();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // キッティング解除が選択されてOKボタンを押したとき ↑↑
            } else if (playAccountModifyButton.isChecked()) {
                // The account setup is reset before the step completes, so InputActivity starts
                // the account input again.
                DeviceOwnerUtil.resetAccountSetup(getContext());

                completeStep(this);

                Intent intent = new Intent();
                intent.setClass(getContext(), InputActivity.class);
                startActivity(intent);
            } else if (cancelButton.isChecked()) {
                // 次へが選択された場合
                completeStep(this);
                // ホーム画面に戻る
                ActivityLauncher.startHome(getActivity());
            }
        }
    }

    /**
     * The thread is only needed when the service isn't running, and this check is the only guard.
     */
    private void startUninstallThread() {
        if (ServiceLauncher.isServiceRunning(getContext())) {
            return;
        }

        // The earlier thread is stopped before a new one starts, so at most one thread from this
        // fragment runs.
        if (mUninstallThread != null) {
            mUninstallThread.requestStop();
            mUninstallThread = null;
        }

        mUninstallThread = new PolicyMonitorThread(getContext());
        mUninstallThread.setName("UninstallThread");
        mUninstallThread.start();
    }

    /**
     * Only the six states that can reach showSettingDialog get a label. PERMISSION_SETTING reaches
     * it through the promptAllowed branch or a denied permission result. Every other state gets an
     * empty label.
     */
    private String getSettingButtonText() {
        switch (settingType) {
            case WORK_USAGE_STATS:
            case USAGE_STATS:
            case ACCESSIBILITY_SERVICE:
            case WRITE_SETTINGS_PERMISSION:
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
            case PERMISSION_SETTING:
                return getString(R.string.required_setting_layout_setting_dialog_button);
            default:
                return "";
        }
    }

    /**
     * Both usage stats states share one message. The empty default matches the states that never
     * show the dialog.
     */
    private String getSettingMessage() {
        switch (settingType) {
            case WORK_USAGE_STATS:
                return getString(R.string.required_settings_usage_stats_message);
            case USAGE_STATS:
                return getString(R.string.required_settings_usage_stats_message);
            case ACCESSIBILITY_SERVICE:
                return getString(R.string.required_settings_accessivillity_message);
            case WRITE_SETTINGS_PERMISSION:
                return getString(R.string.required_setting_scan_write_message);
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                return getString(R.string.required_setting_manage_external_storage_message);
            case PERMISSION_SETTING:
                return getString(R.string.required_setting_permission_message);
            default:
                return "";
        }
    }

    private void onSettingDialogCancel(DialogInterface dialog, int which) {
        // Only a toast is shown. The setting stays missing, so the next onResume finds it again.
        Toast.makeText(getActivity(), getString(R.string.required_settings_unsetup_toast_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Passing false makes PERMISSION_SETTING open SettingsAppStartActivity instead of asking for
     * the permissions again.
     */
    private void onSettingDialogConfirm(DialogInterface dialog, int which) {
        openSetting(false);
    }

    private void showSettingDialog() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // setCancelable(false) rules out dismissing by back or an outside tap, so a button must be
        // pressed. Only the cancel button shows the toast.
        dialog = new AlertDialog.Builder(getActivity(), R.style.SynerenAlertDialogStyle)
                .setCancelable(false)
                .setMessage(getSettingMessage())
                .setNegativeButton(android.R.string.cancel, this::onSettingDialogCancel)
                .setPositiveButton(getSettingButtonText(), this::onSettingDialogConfirm)
                .create();
        dialog.show();
    }

    /**
     * DEFAULT_CALL_REDIRECTION_APP opens straight away, with no dialog. COMPLETE and any other
     * state do nothing here, because onResume handles COMPLETE itself.
     */
    private void requestSetting() {
        switch (settingType) {
            case DEFAULT_CALL_REDIRECTION_APP:
                openSetting(true);
                break;
            case WORK_USAGE_STATS:
            case USAGE_STATS:
            case ACCESSIBILITY_SERVICE:
            case WRITE_SETTINGS_PERMISSION:
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                showSettingDialog();
                break;
            case PERMISSION_SETTING:
                if (promptAllowed) {
                    openSetting(true);
                } else {
                    showSettingDialog();
                }
                break;
        }
    }

    /**
     * The default intent targets SettingsAppStartActivity and passes settingType as setting_type.
     * The five settings-screen states keep it unchanged.
     */
    private void openSetting(boolean prompt) {
        Intent intent = new Intent();

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(getActivity(), SettingsAppStartActivity.class);

        intent.putExtra("setting_type", settingType);
        switch (settingType) {
            case WORK_USAGE_STATS:
            case USAGE_STATS:
            case ACCESSIBILITY_SERVICE:
            case WRITE_SETTINGS_PERMISSION:
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                break;

            case DEFAULT_CALL_REDIRECTION_APP:
                // The intent is replaced, so the NEW_TASK flag and the setting_type extra set
                // above are not carried over.
                intent = ActivityLauncher.createCallRedirectionIntent();
                break;

            case PERMISSION_SETTING:
                // With prompt true, requestPermissions is called with request code 0 and nothing
                // is launched. With false, SettingsAppStartActivity opens.
                if (prompt) {
                    String[] targetPerms = RequiredSettingsChecker.getRequiredPermissions();
                    requestPermissions(targetPerms, 0);
                    return;
                }
                break;
            // onClick reaches this case outside account modify mode when nothing is missing. The
            // step completes and InputActivity starts, without prepareExternalLaunch.
            case COMPLETE:
                completeStep(this);
                intent = new Intent();
                intent.setClass(getContext(), InputActivity.class);
                startActivity(intent);
                return; // 遷移した場合は何もしないでreturnする
            // A state not listed above launches nothing.
            default:
                return;
        }

        // The null check covers createCallRedirectionIntent returning null. In that case nothing
        // starts.
        if (intent != null) {
            ActivityLauncher.prepareExternalLaunch(getActivity());
            startActivity(intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Resetting the flag here means the next resume can request the permissions directly
        // again.
        promptAllowed = true;
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // requestCode is not checked. An empty grantResults leaves success true, so the step
        // completes and home starts.
        promptAllowed = false;
        boolean success = true;
        boolean ask = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                success = false;
                // A denied permission for which shouldShowRequestPermissionRationale returns false
                // sets ask, which shows the dialog. Otherwise only a toast appears.
                if (!shouldShowRequestPermissionRationale(permissions[i])) {
                    ask = true;
                }
            }
        }

        if (success) {
            completeStep(this);
            // ホーム画面に戻る
            ActivityLauncher.startHome(getActivity());
        } else {
            // The dialog appears only when ask is set. If every denial can still show a rationale,
            // a toast appears instead and nothing else happens.
            if (ask) {
                showSettingDialog();
            } else {
                Toast.makeText(getActivity(), getString(R.string.required_settings_unsetup_toast_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // setup_completeがtrueの場合は画面を終了する
        Boolean initialSetup = (Boolean) SharedPreferences2.getPreference(getActivity(), "setup_complete", false);
        // Once setup is complete, the whole task is closed instead of just this screen.
        if (initialSetup) {
            getActivity().finishAndRemoveTask();
            return;
        }

        SetupState newType = RequiredSettingsChecker.getSetupState(getContext());
        // changed is true only on a move into COMPLETE. For example, USAGE_STATS then COMPLETE
        // gives true. A first resume that reads COMPLETE gives false, because the field starts as
        // COMPLETE.
        boolean changed = (newType == SetupState.COMPLETE) && (settingType != newType);
        settingType = newType;

        // && binds before ||, so this reads (neither device nor profile owner) || !changed.
        // proceedToNextStep runs only when the app is an owner and the state just turned COMPLETE.
        if (!DeviceOwnerUtil.isDeviceOwnerApp2(getContext()) && !DeviceOwnerUtil.isProfileOwnerApp2(getContext()) || !changed) {
            // Unless the app is in account modify mode with account setup unfinished, this takes
            // the required-settings path. Otherwise only the next buttons are set up, and the work
            // waits for onClick.
            if (DeviceOwnerUtil.isAccountSetupFinished(getContext()) || !RequiredSettingsChecker.isAccountModifyMode(getContext())) {
                ComponentName cn = new ComponentName(getContext(), DeviceAdminEventReceiver.class);
                DevicePolicyManager manager = (DevicePolicyManager) getContext().getSystemService(Context.DEVICE_POLICY_SERVICE);
                final boolean isActive = manager.isAdminActive(cn);
                // Without an active device admin, the step is completed without showing any
                // setting.
                if (!isActive) {
                    completeStep(this);
                    return;
                }

                // メイン画面を表示する
                if (settingType == SetupState.COMPLETE) {
                    completeStep(this);
                    ActivityLauncher.startHome(getActivity());
                } else {
                    // The status list is refreshed before the prompt, so every resume with a
                    // missing setting shows its status and prompts again.
                    RequiredSettingsUi.updateAllStatus(getActivity(), settingType, this);
                    requestSetting();
                }
                return;
            }

            RequiredSettingsUi.configureNextButtons(getActivity(), this);
        } else {
            proceedToNextStep(this);
        }
    }

    @Override
    protected String getTitleText() {
        // The title, the detail message and getLayoutId must all follow the same mode test as
        // onClick and onCreateView. Otherwise the radio buttons they look up would be missing.
        if (RequiredSettingsChecker.isAccountModifyMode(getContext())) {
            return getString(R.string.afw_account_modify_view_title);
        }

        return getString(R.string.required_setting_title);
    }

    @Override
    protected String getDetailMessage() {
        if (RequiredSettingsChecker.isAccountModifyMode(getContext())) {
            return getString(R.string.afw_account_modify_view_detail_message);
        }

        return getString(R.string.required_setting_info_message);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The monitor thread starts with the fragment, not with the view, so recreating the view
        // doesn't start another one.
        startUninstallThread();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The shared ItemListManager instance is emptied each time this view is created.
        ItemListManager.getInstance(getContext()).clear();

        if (RequiredSettingsChecker.isAccountModifyMode(getContext())) {
            // The radio buttons are preset only while no account mode is stored. usePlayAccount
            // true checks the Play button; false checks the plain account button. Each lookup is
            // null-checked.
            if (!DeviceOwnerUtil.isAccountModeSelected(getContext())) {
                boolean isPlayAccount = DeviceCapabilities.usePlayAccount();
                RadioButton accountModifyButton = rootView.findViewById(R.id.account_modify_button);
                if (accountModifyButton != null) {
                    accountModifyButton.setChecked(!isPlayAccount);
                }
                RadioButton playAccountModifyButton = rootView.findViewById(R.id.play_account_modify_button);
                if (playAccountModifyButton != null) {
                    playAccountModifyButton.setChecked(isPlayAccount);
                }
            }
        }

        return rootView;
    }

    @Override
    public void onClick(View view) {
        // The click goes to the account choice in account modify mode. Otherwise it opens the
        // current setting and requests permissions directly for PERMISSION_SETTING.
        if (RequiredSettingsChecker.isAccountModifyMode(getContext())) {
            handleAccountModifySelection();
        } else {
            openSetting(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 監視スレッド停止
        if (mUninstallThread != null) {
            // The reference is dropped so that a later startUninstallThread doesn't stop a thread
            // that has already ended.
            mUninstallThread.requestStop();
            mUninstallThread = null;
        }
    }

    @Override
    protected int getLayoutId() {
        if (RequiredSettingsChecker.isAccountModifyMode(getContext())) {
            return R.layout.activity_afw_provisioning_account_modify_view;
        }

        return R.layout.activity_required_settings_view;
    }
}
