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
    private Dialog dialog;
    private PolicyMonitorThread mUninstallThread;
    private RequiredSettingsChecker.SetupState settingType = SetupState.COMPLETE;
    /**
     * While true, PERMISSION_SETTING requests the permissions directly. E0 clears it so the next
     * attempt shows the explaining dialog, and A0 sets it back.
     */
    private boolean promptAllowed = true;

    // アカウント変更、キッティング解除の処理をします。
    private void handleAccountModifySelection() {
        RadioButton accountModifyButton = o().findViewById(R.id.account_modify_button);
        // The checked radio button alone decides the action. With none of the four checked,
        // nothing happens.
        if (accountModifyButton.isChecked()) {
            // アカウント変更を選択したときの処理
            Context context = v();

            // The stored name is emptied before the add screen opens. Only the callback stores a
            // new one, so a cancelled add leaves it empty.
            DeviceOwnerUtil.setGoogleAccountName(context, "");
            Account googleAccount = DeviceUtils.getGoogleAccount(context);
            // When a Google account already exists, the restriction is lifted and no add screen is
            // opened.
            if (googleAccount != null) {
                DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
            } else {
                DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
                ActivityLauncher.prepareExternalLaunch(o());
                // アカウント追加時に実行される処理です。
                AccountManagerCallback<Bundle> callback = new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        // The callback can arrive after the activity has finished. In that case
                        // nothing is stored and home is not started.
                        if (o() == null || o().isFinishing()) {
                            return;
                        }
                        // If setup was completed in the meantime, the callback leaves the stored
                        // name as it is.
                        Boolean initialSetup = (Boolean) SharedPreferences2.get(SynerenApplication.AppContext.getAppContext(), "setup_complete", false);
                        if (initialSetup) {
                            return;
                        }

                        Account googleAccount = DeviceUtils.getGoogleAccount(v());
                        // Only an account that exists now is stored and leads home. Without one,
                        // the name stays empty.
                        if (googleAccount != null) {
                            DeviceOwnerUtil.setGoogleAccountName(v(), googleAccount.name);
                            // ホーム画面に戻る
                            ActivityLauncher.startHome(o());
                        }
                    }
                };
                // Googleアカウント（Playアカウント）のアカウント追加画面を表示する
                AccountManager.get(context).addAccount(
                        "com.google", null, null, null, o(), callback, null);
                DeviceOwnerUtil.addUserRestriction(v(), UserManager.DISALLOW_MODIFY_ACCOUNTS);
            }
        } else {
            RadioButton defaultDpcButton = o().findViewById(R.id.device_owner_provisioning_skip_button);
            RadioButton cancelButton = o().findViewById(R.id.setup_next_button);
            RadioButton playAccountModifyButton = o().findViewById(R.id.play_account_modify_button);
            // Checked in this order: clear provisioning, Play account change, next.
            if (defaultDpcButton.isChecked()) {
                // キッティング解除が選択されてOKボタンを押したとき ↓↓
                AlertDialog.Builder builder = ActivityLauncher.createDialogBuilder(v());
                builder.setTitle(R.string.app_name);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setMessage(O(R.string
                        .afw_provisioning_skip_confirmation_message));
                // Cancelling only closes the dialog; nothing is reset.
                builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Provisioning is reset and the account name emptied before the device
                        // owner is cleared. The activity is finished last.
                        DeviceOwnerUtil.resetProvisioning(v());

                        ActivityLauncher.prepareExternalLaunch(o());

                        DeviceOwnerUtil.setGoogleAccountName(v(), "");
                        dialog.dismiss();

                        DeviceOwnerUtil.clearDeviceOwner(v());
                        Toast.makeText(v(), O(R.string.afw_device_owner_clear_message), Toast.LENGTH_LONG).show();
                        o().finish();
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
                // キッティング解除が選択されてOKボタンを押したとき ↑↑
            } else if (playAccountModifyButton.isChecked()) {
                // Account setup is reset and the step marked done before InputActivity starts.
                DeviceOwnerUtil.resetAccountSetup(v());

                completeStep(this);

                Intent intent = new Intent();
                intent.setClass(v(), InputActivity.class);
                B1(intent);
            } else if (cancelButton.isChecked()) {
                // 次へが選択された場合
                completeStep(this);
                // ホーム画面に戻る
                ActivityLauncher.startHome(o());
            }
        }
    }

    private void startUninstallThread() {
        // No thread is started while ServiceLauncher is running. An older thread is terminated
        // first, so this fragment keeps at most one.
        if (ServiceLauncher.isRunning(v())) {
            return;
        }

        if (mUninstallThread != null) {
            mUninstallThread.terminate();
            mUninstallThread = null;
        }

        mUninstallThread = new PolicyMonitorThread(v());
        mUninstallThread.setName("UninstallThread");
        mUninstallThread.start();
    }

    private String getSettingButtonText() {
        // DEFAULT_CALL_REDIRECTION_APP and COMPLETE get empty text. requestSetting never shows the
        // dialog for them.
        switch (settingType) {
            case WORK_USAGE_STATS:
            case USAGE_STATS:
            case ACCESSIBILITY_SERVICE:
            case WRITE_SETTINGS_PERMISSION:
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
            case PERMISSION_SETTING:
                return O(R.string.required_setting_layout_setting_dialog_button);
            default:
                return "";
        }
    }

    private String getSettingMessage() {
        switch (settingType) {
            // Both usage stats types share one message.
            case WORK_USAGE_STATS:
                return O(R.string.required_settings_usage_stats_message);
            case USAGE_STATS:
                return O(R.string.required_settings_usage_stats_message);
            case ACCESSIBILITY_SERVICE:
                return O(R.string.required_settings_accessivillity_message);
            case WRITE_SETTINGS_PERMISSION:
                return O(R.string.required_setting_scan_write_message);
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                return O(R.string.required_setting_manage_external_storage_message);
            case PERMISSION_SETTING:
                return O(R.string.required_setting_permission_message);
            default:
                return "";
        }
    }

    private void onSettingDialogCancel(DialogInterface dialog, int which) {
        // Only a toast is shown. The setting stays missing, so the next F0 finds it again.
        Toast.makeText(o(), O(R.string.required_settings_unsetup_toast_message), Toast.LENGTH_LONG).show();
    }

    private void onSettingDialogConfirm(DialogInterface dialog, int which) {
        // Passes false so PERMISSION_SETTING opens SettingsAppStartActivity instead of requesting
        // permissions again.
        openSetting(false);
    }

    private void showSettingDialog() {
        // Keeps repeated calls from stacking dialogs. A dismissed dialog is replaced with a new
        // one.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        // Not cancelable, so only one of the two buttons closes it.
        dialog = new AlertDialog.Builder(o(), R.style.SynerenAlertDialogStyle)
                .setCancelable(false)
                .setMessage(getSettingMessage())
                .setNegativeButton(android.R.string.cancel, this::onSettingDialogCancel)
                .setPositiveButton(getSettingButtonText(), this::onSettingDialogConfirm)
                .create();
        dialog.show();
    }

    private void requestSetting() {
        // PERMISSION_SETTING requests the permissions once, then uses the dialog. COMPLETE does
        // nothing here.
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

    private void openSetting(boolean prompt) {
        Intent intent = new Intent();

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(o(), SettingsAppStartActivity.class);

        // The setting types that break out of the switch launch SettingsAppStartActivity, which
        // reads this extra.
        intent.putExtra("setting_type", settingType);
        switch (settingType) {
            case WORK_USAGE_STATS:
            case USAGE_STATS:
            case ACCESSIBILITY_SERVICE:
            case WRITE_SETTINGS_PERMISSION:
            case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
                break;

            case DEFAULT_CALL_REDIRECTION_APP:
                // Replaces the whole intent, so setting_type and the new task flag are not carried
                // over.
                intent = ActivityLauncher.createCallRedirectionIntent();
                break;

            case PERMISSION_SETTING:
                // With prompt true, i1 is called with request code 0 and nothing is launched. With
                // false, SettingsAppStartActivity opens.
                if (prompt) {
                    String[] targetPerms = RequiredSettingsChecker.getRequiredPermissions();
                    i1(targetPerms, 0);
                    return;
                }
                break;
            case COMPLETE:
                // COMPLETE goes to InputActivity without prepareExternalLaunch.
                completeStep(this);
                intent = new Intent();
                intent.setClass(v(), InputActivity.class);
                B1(intent);
                return; // 遷移した場合は何もしないでreturnする
            default:
                // Any other type launches nothing.
                return;
        }

        if (intent != null) {
            ActivityLauncher.prepareExternalLaunch(o());
            B1(intent);
        }
    }

    @Override
    public void A0() {
        super.A0();
        // Lets the next PERMISSION_SETTING round request the permissions again. An open dialog is
        // dismissed so it is not left behind.
        promptAllowed = true;
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void E0(int requestCode, String[] permissions, int[] grantResults) {
        // After any result, the next requestSetting shows the dialog instead of requesting again.
        promptAllowed = false;
        boolean success = true;
        boolean ask = false;
        // An empty grantResults counts as success. A single denied entry makes success false.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                success = false;
                // A denied permission for which A1 returns false sets ask, which shows the dialog.
                // Otherwise only a toast appears.
                if (!A1(permissions[i])) {
                    ask = true;
                }
            }
        }

        if (success) {
            completeStep(this);
            // ホーム画面に戻る
            ActivityLauncher.startHome(o());
        } else {
            if (ask) {
                showSettingDialog();
            } else {
                Toast.makeText(o(), O(R.string.required_settings_unsetup_toast_message), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void F0() {
        super.F0();

        // setup_completeがtrueの場合は画面を終了する
        Boolean initialSetup = (Boolean) SharedPreferences2.get(o(), "setup_complete", false);
        // Once setup_complete is stored, this screen and its task are closed.
        if (initialSetup) {
            o().finishAndRemoveTask();
            return;
        }

        // Re-read on every call, so a setting finished in the Settings app moves the step on.
        SetupState newType = RequiredSettingsChecker.getSetupState(v());
        // True only on a move to COMPLETE from another type. PERMISSION_SETTING to COMPLETE gives
        // true; COMPLETE to COMPLETE gives false.
        boolean changed = (newType == SetupState.COMPLETE) && (settingType != newType);
        settingType = newType;

        // && binds before ||, so proceedToNextStep runs only when the app is device or profile
        // owner and changed is true.
        if (!DeviceOwnerUtil.isDeviceOwner(v()) && !DeviceOwnerUtil.isProfileOwner(v()) || !changed) {
            // The account modify view is shown only when account setup is unfinished and account
            // modify mode is on.
            if (DeviceOwnerUtil.isAccountSetupFinished(v()) || !RequiredSettingsChecker.isAccountModifyMode(v())) {
                ComponentName cn = new ComponentName(v(), DeviceAdminEventReceiver.class);
                DevicePolicyManager manager = (DevicePolicyManager) v().getSystemService(Context.DEVICE_POLICY_SERVICE);
                final boolean isActive = manager.isAdminActive(cn);
                // If DeviceAdminEventReceiver is not an active admin, the step completes without
                // showing any setting.
                if (!isActive) {
                    completeStep(this);
                    return;
                }

                // メイン画面を表示する
                if (settingType == SetupState.COMPLETE) {
                    completeStep(this);
                    ActivityLauncher.startHome(o());
                } else {
                    // The view is shown before the request, so a dialog opens over it.
                    RequiredSettingsUi.showSettingView(o(), settingType, this);
                    requestSetting();
                }
                return;
            }

            RequiredSettingsUi.showAccountModifyView(o(), this);
        } else {
            proceedToNextStep(this);
        }
    }

    @Override
    protected String getTitleText() {
        if (RequiredSettingsChecker.isAccountModifyMode(v())) {
            return O(R.string.afw_account_modify_view_title);
        }

        return O(R.string.required_setting_title);
    }

    @Override
    protected String getMessageText() {
        if (RequiredSettingsChecker.isAccountModifyMode(v())) {
            return O(R.string.afw_account_modify_view_detail_message);
        }

        return O(R.string.required_setting_info_message);
    }

    @Override
    public void k0(Bundle savedInstanceState) {
        super.k0(savedInstanceState);
        startUninstallThread();
    }

    @Override
    public View o0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View rootView = super.o0(inflater, container, savedInstanceState);

        // The item list is cleared each time the view is created.
        ItemListManager.getInstance(v()).clear();

        if (RequiredSettingsChecker.isAccountModifyMode(v())) {
            // A default is chosen only when no account mode was selected yet. Devices using a Play
            // account preselect that button. The null checks allow a layout without these buttons.
            if (!DeviceOwnerUtil.isAccountModeSelected(v())) {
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
        // Must follow the same mode test as getLayoutId, since each mode's layout carries
        // different controls.
        if (RequiredSettingsChecker.isAccountModifyMode(v())) {
            handleAccountModifySelection();
        } else {
            openSetting(true);
        }
    }

    @Override
    public void p0() {
        super.p0();

        // 監視スレッド停止
        if (mUninstallThread != null) {
            // The reference is dropped so startUninstallThread creates a fresh thread.
            mUninstallThread.terminate();
            mUninstallThread = null;
        }
    }

    @Override
    protected int getLayoutId() {
        if (RequiredSettingsChecker.isAccountModifyMode(v())) {
            return R.layout.activity_afw_provisioning_account_modify_view;
        }

        return R.layout.activity_required_settings_view;
    }
}
