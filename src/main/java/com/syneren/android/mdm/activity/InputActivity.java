/*
 * Collects a domain, a passcode and an optional account name, and hands them to the
 * ProvisioningManager singleton to register the device. A Next click, or automatic registration at
 * the end of onCreate, runs startRegistration, then submitRegistration, then checkPrerequisites,
 * then checkLegacyThen, and finally saveAndEnsureWorking. saveAndEnsureWorking stores the values
 * and either runs a work environment update before startSession or calls startSession at once. The
 * activity is passed to startSession and restoreState, and its ProvisioningParams overrides drive
 * the progress dialogs, errors and the final screen. When a session is active, onSaveInstanceState
 * saves it and onCreate restores it after recreation.
 */
package com.syneren.android.mdm.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import com.syneren.android.mdm.control.ControlServiceClient;

import com.syneren.android.mdm.R;
import com.syneren.android.mdm.control.BindServiceException;
import com.google.android.apps.work.dpcsupport.AccountRemovalCallback;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.textfield.TextInputLayout;

import app.policy.DeviceWipePolicy;
import app.core.EnvSelector;
import app.core.EnvironmentBase;
import app.prefs.SharedPreferences2;
import app.analytics.ProvisioningManager;
import provisioning.ProvisioningParams;
import app.util.ActivityLauncher;
import app.util.AppUtil;
import app.util.DefaultInputStore;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.DeviceSupport;
import app.util.Logger;
import app.util.PrefsHelper;
import app.util.ProvisioningExtras;
import app.util.RequiredSettingsChecker;

public class InputActivity extends BaseDescriptionActivity implements
        ProvisioningParams {
    /**
     * Assigned in onCreate from ProvisioningManager.getInstance(). saveAndEnsureWorking and
     * cancelRegistration use it without a null check, so it must be set before either runs.
     */
    private ProvisioningManager workingEnvironment;
    /**
     * Indeterminate registration dialog. showProgressDialog replaces it, and dismissProgress hides
     * it but keeps the reference, so once one exists, updateProgressMessage only changes this
     * instance's message.
     */
    private ProgressDialog progressDialog;
    /**
     * Horizontal bar shown while the work environment updates. The update listener checks
     * isShowing so that each outcome is handled only while the bar is still up.
     */
    private ProgressDialog workingProgressDialog;

    /**
     * Static, so every instance of the activity shares it. autoRegisterIfNeeded sets it to true.
     */
    private static boolean triedRegister;
    private Button nextButton;
    private EditText domainField;
    private EditText passcodeField;
    private EditText synerenAccountField;
    private TextInputLayout domainLayout;
    private TextInputLayout passcodeLayout;
    private TextInputLayout synerenAccountLayout;

    /**
     * Masks the size bits of screenLayout. Small and normal sizes sort below large, so a normal
     * phone (size 2 against large 3) counts as small.
     */
    private boolean isSmallScreen() {
        return (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) < Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    protected String getTitleLabel() {
        return getString(R.string.input_activity_header_text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_input_domain_and_passcode;
    }

    @Override
    protected void onViewsCreated() {
    }

    /**
     * The text depends on both screen size and orientation, so it follows getTitleStringId rather
     * than a fixed string.
     */
    @Override
    protected String getMessageText() {
        return getString(getTitleStringId());
    }

    /**
     * Window.requestFeature must run before any content is added to the window.
     */
    @Override
    protected void requestFeatures() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Shown when the update in saveAndEnsureWorking fails. OK only closes the dialog, and no
     * session is started.
     */
    private void showAfwWorkingEnvironmentError() {
        Resources res = getResources();
        AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        builder.setTitle(res.getString(R.string.app_name));
        builder.setMessage(res.getString(R.string.alart_message_afw_working_environment_error));
        builder.setPositiveButton(
                android.R.string.ok,
                (dialog, which) -> ignoreOkClick(dialog, which)
        );
        builder.create().show();
    }

    /**
     * Builds a new dialog on each call and overwrites the field without dismissing the old one, so
     * callers dismiss first when one may be showing. Back and outside touches never cancel it.
     * Only when cancelable is true does it get a Cancel button, which stops setup through
     * cancelRegistration.
     */
    private void showProgressDialog(boolean cancelable,
                                    String text) {
        progressDialog = new ProgressDialog(this, R.style.SynerenProgress);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        if (cancelable) {
            progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    this.getString(R.string.cancel_button),
                    (dialog, which) -> cancelRegistration(dialog, which));
        }
        progressDialog.show();
    }

    /**
     * Runs at the end of onCreate. A session that is already active, for example one just restored
     * after recreation, blocks a second automatic submit.
     */
    private void autoRegisterIfNeeded() {
        if (ProvisioningExtras.isAutomaticRegistration(this) &&
                !isRegisterAttempted()) {
            triedRegister = true;
            startRegistration();
        }
    }

    /**
     * The field values are read here, before any legacy-device prompt, so the values present at
     * click time are what gets saved. When checkPrerequisites returns false on the work-account
     * path, the removal callback calls saveAndEnsureWorking itself, so registration continues even
     * though this method returns.
     */
    private synchronized void submitRegistration() {
        if (!checkPrerequisites()) {
            return;
        }

        final String domain = domainField.getText().toString();
        final String passcode = passcodeField.getText().toString();
        final String synerenAccount = synerenAccountField.getText().toString();

        checkLegacyThen(new ProceedCallback() {
            @Override
            public void onProceed() {
                saveAndEnsureWorking(domain, passcode, synerenAccount);
            }

            @Override
            public void onCancel() {
                // noop
            }
        });
    }

    /**
     * Domain and passcode are required and the account name is optional. Both fields are checked
     * before the return, so both errors can show at once. The error goes on the TextInputLayout
     * when one is present, otherwise on the EditText. Example: an empty domain and passcode "1234"
     * set the domain error, clear the passcode error and return false.
     */
    private boolean validateInputs() {
        final String domain = domainField.getText().toString();
        final String passcode = passcodeField.getText().toString();

        if (TextUtils.isEmpty(domain)) {
            if (domainLayout != null) {
                domainLayout.setError(getResources().getString(R.string.Error_Require_Input));
            } else {
                domainField.setError(getResources().getString(R.string.Error_Require_Input));
            }
        } else {
            if (domainLayout != null) {
                domainLayout.setError(null);
            } else {
                domainField.setError(null);
            }
        }
        if (TextUtils.isEmpty(passcode)) {
            if (passcodeLayout != null) {
                passcodeLayout.setError(getResources().getString(R.string.Error_Require_Input));
            } else {
                passcodeField.setError(getResources().getString(R.string.Error_Require_Input));
            }
        } else {
            if (passcodeLayout != null) {
                passcodeLayout.setError(null);
            } else {
                passcodeField.setError(null);
            }
        }

        return !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(passcode);
    }

    /**
     * Scans every account on the device and stops at the first one of type com.google.work.
     * Accounts with an empty or null type are skipped before the equals call.
     */
    private boolean hasWorkAccount() {
        Account[] accounts = ((AccountManager) getSystemService(
                ACCOUNT_SERVICE)).getAccounts();

        for (Account account : accounts) {
            if (!TextUtils.isEmpty(account.type)) {
                if (account.type.equals("com.google.work")) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Blocks registration only when AppUtil reports Play services present, an admin is active
     * without an owner, and GoogleApiAvailability still returns a non-success code. The resolution
     * dialog appears only for user-resolvable codes, but false is returned for any non-success
     * code. 9000 is the request code passed to getErrorDialog.
     */
    private boolean checkPlayServices() {
        if (AppUtil.isPlayServicesAvailable(this)) {
            if (DevicePolicyUtil.isAdminActiveWithoutOwner(this)) {
                GoogleApiAvailability playServicesAvailability =
                        GoogleApiAvailability.getInstance();
                int errorCode =
                        playServicesAvailability.isGooglePlayServicesAvailable(this);
                if (errorCode != ConnectionResult.SUCCESS) {
                    if (playServicesAvailability.isUserResolvableError(errorCode)) {
                        Dialog playServicesErrorDialog =
                                playServicesAvailability.getErrorDialog(
                                        this,
                                        errorCode,
                                        9000);
                        playServicesErrorDialog.show();
                    }
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The checks run in order, and the first failure returns false: Play services, required
     * inputs, user authorization, then a managed device holding an AFW provisioning account. On
     * that last path, true comes back only if no work account remains. Otherwise the account is
     * removed in the background and false is returned, and registration resumes in the removal
     * callback.
     */
    private synchronized boolean checkPrerequisites() {
        if (!checkPlayServices()) {
            return false;
        }

        if (!validateInputs()) {
            return false;
        }

        if (!DeviceSupport.isUserAuthorized(getApplicationContext())) {
            Resources res = getResources();
            AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
            builder.setTitle(res.getString(R.string.app_name));
            builder.setMessage(res.getString(R.string.alart_message_oos_user_auth));
            builder.setPositiveButton(
                    android.R.string.ok,
                    (dialog, which) -> ignoreDialogOk(dialog, which)
            );
            builder.create().show();
            return false;
        }
        // 2.AfwAccount削除
        if (DeviceOwnerUtil.isDeviceManaged(this)
                && DeviceOwnerUtil.hasAfwProvisioningAccount(this)) {
            if (!hasWorkAccount()) {
                return true;
            }

            // Removal needs this restriction lifted first, because DISALLOW_MODIFY_ACCOUNTS makes
            // the account manager refuse to remove accounts. setAccountTypeDisabled is called with
            // false for the same work account type.
            DevicePolicyUtil.clearUserRestriction(this, UserManager.DISALLOW_MODIFY_ACCOUNTS);
            DeviceOwnerUtil.setAccountTypeDisabled(this, "com.google.work", false);

            // Asynchronous. The false returned below stops submitRegistration, and onSuccess later
            // carries the flow on with the values then in the fields.
            DeviceOwnerUtil.runRemoveAccountInBackground(
                    this,
                    new AccountRemovalCallback() {
                        @Override
                        public void onError(AccountRemovalCallback.RemovalError error) {
                            Logger.error(error.name());
                            showManagedAccountError();
                        }

                        @Override
                        public void onSuccess() {
                            // The fields are read again when removal finishes, so edits made
                            // during removal are what gets saved.
                            final String domain = domainField.getText().toString();
                            final String passcode = passcodeField.getText().toString();
                            final String synerenAccount = synerenAccountField.getText().toString();
                            // When a wipe is required, it runs before the values are saved. A
                            // BindServiceException is only printed, and registration still
                            // proceeds.
                            if (ControlServiceClient.isWipeRequired(InputActivity.this)) {
                                DeviceWipePolicy wipePolicy = new DeviceWipePolicy(InputActivity.this);
                                try {
                                    wipePolicy.wipeDeviceAndCheck(false);
                                } catch (BindServiceException e) {
                                    e.printStackTrace();
                                }
                            }
                            saveAndEnsureWorking(domain, passcode, synerenAccount);
                        }

                        private static void ignoreManagedAccountOk(DialogInterface dialog, int which) {
                        }

                        // Skipped while the activity is finishing, because a dialog cannot attach
                        // to a window that is going away.
                        private void showManagedAccountError() {
                            if (isFinishing()) {
                                return;
                            }
                            Resources res = getResources();
                            AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(InputActivity.this);
                            builder.setTitle(res.getString(R.string.app_name));
                            builder.setMessage(res.getString(R.string.alart_message_afw_managed_account_error));
                            builder.setPositiveButton(
                                    android.R.string.ok,
                                    (dialog, which) -> ignoreManagedAccountOk(dialog, which)
                            );
                            builder.create().show();
                        }
                    });
            return false;
        }
        return true;
    }

    /**
     * On a legacy device with an admin active but no owner, the user must choose. Ignore calls
     * onProceed, while Cancel, Back or an outside tap call onCancel. On any other device onProceed
     * runs at once on the calling thread.
     */
    private void checkLegacyThen(final ProceedCallback callback) {
        if (DeviceCapabilities.isLegacyDevice() && DevicePolicyUtil.isAdminActiveWithoutOwner(this)) {
            AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
            builder.setTitle(R.string.app_name);
            builder.setMessage(R.string.alart_message_legacy_error);
            builder.setPositiveButton(
                    R.string.alart_message_legacy_error_ignore,
                    (dialog, which) -> onLegacyIgnored(callback, dialog, which)
            );
            builder.setNegativeButton(
                    android.R.string.cancel,
                    (dialog, which) -> onLegacyCancel(callback, dialog, which)
            );
            builder.setOnCancelListener(dialog -> onLegacyDismissed(callback, dialog));
            builder.create().show();
            return;
        }

        callback.onProceed();
    }

    private static void ignoreDialogOk(DialogInterface dialog, int which) {
    }

    private static void onLegacyIgnored(ProceedCallback callback, DialogInterface dialog, int which) {
        callback.onProceed();
    }

    private static void onLegacyCancel(ProceedCallback callback, DialogInterface dialog, int which) {
        callback.onCancel();
    }

    private static void onLegacyDismissed(ProceedCallback callback, DialogInterface dialog) {
        callback.onCancel();
    }

    /**
     * DefaultInputStore gets the provisioning extra as its second argument for domain and
     * passcode, while the account name comes straight from the extras. Runs in onCreate after
     * bindViews, so it overwrites the account name that bindViews restored. onResume can later
     * replace the domain with the selected server.
     */
    private void populateFields() {
        if (domainField != null) {
            domainField.setText(DefaultInputStore.INSTANCE.getDefaultDomain(
                    this, ProvisioningExtras.getDomain(this)));
        }
        if (passcodeField != null) {
            passcodeField.setText(DefaultInputStore.INSTANCE.getDefaultPasscode(
                    this, ProvisioningExtras.getPasscode(this)));
        }
        if (synerenAccountField != null) {
            synerenAccountField.setText(ProvisioningExtras.getSynerenAccount(this));
        }
    }

    /**
     * Hides the whole account layout, field and error together, so the optional field shows only
     * when registration asks for it.
     */
    private void hideSynerenAccountError() {
        synerenAccountLayout.setVisibility(View.GONE);

    }

    /**
     * Reveals and focuses the account input. The hint error is set only while the field is empty,
     * so a name already entered is not flagged.
     */
    private void showSynerenAccountError() {
        synerenAccountLayout.setVisibility(View.VISIBLE);
        synerenAccountLayout.requestFocus();
        if (TextUtils.isEmpty(synerenAccountField.getText())) {
            synerenAccountLayout.setError(getResources().getString(R.string.message_input_syneren_account));
        }
    }

    /**
     * Small or normal screens in portrait get the phone text, and everything else gets the general
     * one. Example: a large tablet in portrait returns select_text.
     */
    private int getTitleStringId() {
        Configuration configuration = getResources().getConfiguration();
        if (isSmallScreen() && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return R.string.select_text_phone_portrait;
        } else {
            return R.string.select_text;
        }
    }

    /**
     * False before onCreate assigns the manager and whenever the manager reports no active
     * session. onSaveInstanceState and autoRegisterIfNeeded both rely on this.
     */
    private boolean isRegisterAttempted() {
        return (workingEnvironment != null) && workingEnvironment.isSessionActive();
    }

    private void enableNextButton() {
        nextButton.setEnabled(true);
    }

    /**
     * Replaces any registration dialog with a cancelable waiting dialog. The button is disabled
     * and enabled again within the same call.
     */
    private void showWaitingForDevice() {
        nextButton.setEnabled(false);
        dismissProgress();
        showProgressDialog(true, this.getString(
                R.string.device_managed_waiting_progress_cancel_dialog_message));
        nextButton.setEnabled(true);
    }

    /**
     * Runs on the UI thread through showProgress. If no dialog exists yet, it opens a
     * non-cancelable one with the text. An empty text leaves an existing message unchanged.
     * Nothing is shown once the activity is finishing.
     */
    private void updateProgressMessage(String text) {
        if (!isFinishing()) {
            if (progressDialog != null) {
                if (!TextUtils.isEmpty(text)) {
                    progressDialog.setMessage(text);
                }
            } else {
                showProgressDialog(false, text);
            }
        }
    }

    /**
     * finishing is true only when the saved state records a registration attempt. In that case the
     * saved account name is put back, and the input is shown when that name is non-empty.
     * Otherwise the account input starts hidden.
     */
    private void bindViews(final boolean finishing,
                           String synerenAccount) {
        domainField = findViewById(R.id.EditText_Domain);
        domainField.setOnEditorActionListener((v, actionId, event) -> clearDomainError(v, actionId, event));
        domainLayout = findViewById(R.id.text_input_message);

        passcodeField = findViewById(R.id.EditText_Passcode);
        passcodeField.setOnEditorActionListener((v, actionId, event) ->
                clearPasscodeError(v, actionId, event));
        passcodeLayout = findViewById(R.id.text_input_message2);

        synerenAccountField = findViewById(R.id.EditText_SynerenAccount);
        synerenAccountField.setOnEditorActionListener((v, actionId, event) ->
                clearAccountError(v, actionId, event));
        synerenAccountLayout = findViewById(R.id.text_input_message3);

        if (finishing) {
            synerenAccountField.setText(synerenAccount);
            if (!TextUtils.isEmpty(synerenAccount)) {
                showSynerenAccountError();
            }
        } else {
            hideSynerenAccountError();
        }

        nextButton = findViewById(R.id.next);
        nextButton.setText(R.string.next_button);
        nextButton.setOnClickListener(v -> onNextClicked(v));
    }

    /**
     * Returning false leaves the editor action to the default handling, so the IME can still move
     * focus.
     */
    private boolean clearDomainError(TextView v, int actionId, KeyEvent event) {
        domainField.setError(null);
        return false;
    }

    private boolean clearPasscodeError(TextView v, int actionId, KeyEvent event) {
        passcodeField.setError(null);
        return false;
    }

    private boolean clearAccountError(TextView v, int actionId, KeyEvent event) {
        synerenAccountField.setError(null);
        return false;
    }

    /**
     * The button is disabled for 1000 ms to absorb double taps, then enabled again whatever the
     * outcome. Handler() binds to the current thread's looper, which is the UI thread here.
     */
    private void startRegistration() {
        nextButton.setEnabled(false);
        new Handler().postDelayed(
                () -> enableNextButton(), 1000);
        submitRegistration();
    }

    private void onNextClicked(View view) {
        startRegistration();
    }

    private static void ignoreOkClick(DialogInterface dialog, int which) {
    }

    /**
     * Reached only from the Cancel button that showProgressDialog adds when cancelable is true.
     */
    private void cancelRegistration(DialogInterface dialog, int which) {
        workingEnvironment.cancelSetup();
    }

    protected void showSetupError() {
        AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(R.string.dlg_error_msg_setup);
        builder.setPositiveButton(
                android.R.string.yes,
                (dialog, which) -> dismissSetupErrorDialog(dialog, which)
        );
        builder.create().show();
    }

    private static void dismissSetupErrorDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * With a non-empty message, the intent gets FLAG_ACTIVITY_NEW_TASK and the text as
     * "other_message". In both cases this activity's task is finished and removed after the
     * launch.
     */
    protected void launchSetupComplete(String message) {
        Intent intent = new Intent(getApplicationContext(), SetupCompleteActivity.class);

        if (message != null && !TextUtils.isEmpty(message)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("other_message", message);
        }
        startActivity(intent);
        finishAndRemoveTask();
    }

    /**
     * Keeps the reference after dismissing, so later checks against null still see the old dialog.
     */
    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * ProgressBar defaults to a maximum of 100, which matches onProgress scaling the fraction it
     * receives. Example: 0.42 becomes 42.
     */
    protected ProgressDialog createWorkingProgressDialog() {
        ProgressDialog progressDialog = new ProgressDialog(this, R.style.SynerenProgress);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getResources().getString(R.string.alart_message_afw_working_environment_updating));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return progressDialog;
    }

    /**
     * Shows the account input only when no name has been entered. A filled field is left as it is.
     */
    @Override
    public void onInitialSettingRejected() {
        dismissProgress();
        if (TextUtils.isEmpty(synerenAccountField.getText())) {
            showSynerenAccountError();
        }
    }

    @Override
    public void onError(String message) {
        dismissProgress();
        AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(
                android.R.string.yes,
                (dialog, which) -> dismissDialogOnClick(dialog, which)
        );
        builder.create().show();
    }

    private static void dismissDialogOnClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * On success, a device owner leaves lock task mode and clears its lock task packages before
     * the next screen opens, so that screen is not pinned. On failure, a generic error dialog
     * appears and the activity stays open.
     */
    @Override
    public void onComplete(boolean success, String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        if (success) {
            if (DeviceOwnerUtil.isDeviceOwnerApp2(getApplicationContext())) {
                ActivityLauncher.stopLockTaskIfActive(this);
                DeviceOwnerUtil.clearLockTaskPackages(getApplicationContext());
            }
            launchSetupComplete(message);
        } else {
            showSetupError();
        }
    }

    /**
     * Opens the registration progress dialog, and cancelable decides whether it carries a Cancel
     * button.
     */
    @Override
    public void setInputEnabled(boolean cancelable) {
        showProgressDialog(cancelable, this.getString(
                R.string.register_progress_dialog_message));
    }

    /**
     * Posted to the UI thread, so it can be called from any thread.
     */
    @Override
    public void showProgress(String message) {
        runOnUiThread(() -> updateProgressMessage(message));
    }

    @Override
    public void onTaskEvent() {
        runOnUiThread(() -> showWaitingForDevice());
    }

    /**
     * Starts the provisioning flow, whose result comes back in onActivityResult.
     */
    @Override
    public void startCreateWorkArea() {
        launchProvisioning();
    }

    /**
     * Saves the three values, resets ProvisioningManager state, and then picks a path. If canStart
     * is true, an update runs first behind a progress bar, and startSession follows only if the
     * update succeeds while the bar is still showing. Otherwise startSession is called at once.
     */
    private void saveAndEnsureWorking(String domain, String passcode, String synerenAccount) {
        // 入力画面で入力した値をAppの設定ファイルに保持する
        SharedPreferences.Editor editor = PrefsHelper.getPrefs(this).edit();
        SharedPreferences2.putPreference(this, "domain", domain);
        SharedPreferences2.putPreference(this, "passcode", passcode);
        SharedPreferences2.putPreference(this, "syneren_account", synerenAccount);
        editor.apply();

        // Work Profile のアップデート
        ProvisioningManager.resetState();
        if (workingEnvironment.canStart()) {
            workingProgressDialog = createWorkingProgressDialog();
            workingProgressDialog.show();
            workingEnvironment.startUpdate(new ProvisioningManager.ProvisioningListener() {
                @Override
                public void onSuccess() {
                    Logger.info("WorkingEnvironmentCallback#onSuccess");
                    if (isFinishing()) {
                        return;
                    }
                    // Hiding the bar before startSession means a repeated success callback finds
                    // it not showing and does nothing.
                    if (workingProgressDialog.isShowing()) {
                        workingProgressDialog.hide();
                        workingEnvironment.startSession(InputActivity.this);
                    }
                }

                @Override
                public void onFailure() {
                    Logger.error("WorkingEnvironmentCallback#onFailure");
                    if (isFinishing()) {
                        return;
                    }
                    if (workingProgressDialog.isShowing()) {
                        workingProgressDialog.hide();
                        showAfwWorkingEnvironmentError();
                    }
                }

                @Override
                public void onProgress(float progress) {
                    Logger.info("EnsureWorking#onProgressChange ->" + progress);
                    // アクティビティが破棄されている場合は何もしない
                    if (isFinishing()) {
                        return;
                    }
                    // The progress fraction is scaled to the bar's 0 to 100 range, and the cast
                    // truncates, so 0.999 shows as 99.
                    workingProgressDialog.setProgress((int) (progress * 100));
                }
            });
        } else {
            workingEnvironment.startSession(this);
        }
    }

    /**
     * The second flag passed to createProvisioningIntent depends only on whether this app is the
     * device owner. Lock task mode is stopped first so that the provisioning screen can come to
     * the front. Request code 1 matches the check in onActivityResult, and a null intent shows a
     * toast instead.
     */
    private void launchProvisioning() {
        Intent intent = null;
        if (DeviceOwnerUtil.isCurrentAppDeviceOwner()) {
            intent = DeviceOwnerUtil.createProvisioningIntent(
                    getApplicationContext(),
                    true,
                    true);
        } else {
            intent = DeviceOwnerUtil.createProvisioningIntent(
                    getApplicationContext(),
                    true,
                    false);
        }
        if (intent != null) {
            // Stop LockTaskMode from InputActivity
            ActivityLauncher.stopLockTaskIfActive(this);
            startActivityForResult(intent, 1);
        } else {
            Toast.makeText(this, R.string.provisioning_not_supported, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * For the provisioning request, any result other than OK sends a failure broadcast. The result
     * code is then handed on as this activity's own result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode != Activity.RESULT_OK) {
                ProvisioningManager.sendProvisioningBroadcast(getApplicationContext(), false);
            }
            setResult(resultCode);
        }
    }

    /**
     * The order matters. bindViews must run before populateFields and autoRegisterIfNeeded, which
     * use the fields, and workingEnvironment must be set before isRegisterAttempted reads it. A
     * saved session is restored only when the manager still reports it active and the saved state
     * records an attempt. Otherwise, checkUpdateStatus runs when canStart is true.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Keeps the keyboard hidden when the screen opens and keeps the display on for the whole
        // registration.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        boolean finishing = false;
        String synerenAccount = "";

        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("tried_register", false)) {
                finishing = true;
            }
            synerenAccount = savedInstanceState.getString("edit_syneren_account", "");
        }
        bindViews(finishing, synerenAccount);

        workingEnvironment = ProvisioningManager.getInstance();
        if (workingEnvironment.isSessionActive() && finishing) {
            workingEnvironment.restoreState(savedInstanceState, this);
        } else if (workingEnvironment.canStart()) {
            workingEnvironment.checkUpdateStatus();
        }

        // Set default values for domain field and passcode field
        populateFields();

        autoRegisterIfNeeded();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.MenuItem_Input_SelectServer) {
            startActivity(new Intent(
                    getApplicationContext(), SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Exits early in order: after setup is complete (the task is removed only on modern devices),
     * when a device owner has a provisioned profile, or when a required settings fragment is still
     * pending. Otherwise the screen may enter lock task mode and then refresh the domain from the
     * saved server choice.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final Boolean isSetupCompleted = (boolean) SharedPreferences2.getPreference(this, "setup_complete", false);
        if (isSetupCompleted) {
            if (DeviceCapabilities.isModernDevice()) {
                finishAndRemoveTask();
            }
            return;
        }
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this) &&
                DeviceOwnerUtil.isProfileProvisioned(this)) {
            ActivityLauncher.stopLockTaskIfActive(this);
            finishAndRemoveTask();
            return;
        }
        if (RequiredSettingsChecker.createSettingsFragment(this) != null) {
            finish();
            return;
        }

        // Lock task is entered only for a device owner while setup is incomplete and no device
        // removal is flagged.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this) &&
                !(boolean) SharedPreferences2.getPreference(getApplicationContext(), "setup_complete", false) &&
                !PrefsHelper.getBoolean(getApplicationContext(), "remove_device", false)
        ) {
            ActivityLauncher.startLockTaskIfPermitted(this);
        }
        // 管理サーバの入力があればロードして反映する
        EnvironmentBase env = EnvSelector.getInstance(InputActivity.this);
        // A position of -1 means no server has been chosen. Any other value indexes the list from
        // loadEnvList, and a non-empty host replaces the domain on every resume.
        int selectedServer = env.getSavedPosition();
        if (selectedServer != -1) {
            List<EnvironmentBase.EnvEntry> list = env.loadEnvList();
            EnvironmentBase.EnvEntry entry = list.get(selectedServer);
            final String remoteServer = entry.host;
            if (!TextUtils.isEmpty(remoteServer)) {
                domainField.setText(remoteServer);
            }
        }
    }

    /**
     * Saves state only during an active session, under the keys that onCreate reads back, so a
     * rotation mid-registration shows the account input and resumes the manager's state.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        Logger.debug("InputActivity", "start onSaveInstanceState");
        if (isRegisterAttempted()) {
            savedInstanceState.putBoolean("tried_register", true);
            savedInstanceState.putString("edit_syneren_account",
                    synerenAccountField.getText().toString());
            workingEnvironment.saveState(savedInstanceState);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Lets checkLegacyThen report the user's choice: onProceed to continue registering, onCancel
     * to stop.
     */
    interface ProceedCallback {
        void onProceed();

        void onCancel();
    }
}
