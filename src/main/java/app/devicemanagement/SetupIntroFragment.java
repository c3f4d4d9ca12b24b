/*
 * Drives the intro step of setup. onCreate reads the profile-provisioning flag from the launching
 * intent and stores a provisioning account taken from the admin extras bundle. It also starts a
 * background update and, on a dev build, may warn about a low minSdkVersion. onResume finishes the
 * task if setup_complete is stored and routes once after profile provisioning. During automatic
 * registration it also shows a progress dialog for three seconds before opening input. The Next
 * button takes the admin path for a device owner, an active admin or a managed profile, and the
 * setup-mode selection otherwise.
 */
package app.devicemanagement;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.admin.DevicePolicyManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.activity.InputActivity;
import com.syneren.android.mdm.activity.fragment.SelectSetupModeFragment;
import com.syneren.android.mdm.syneren.command.RemoveDevice;

import app.analytics.ProvisioningManager;
import app.core.PackageChecker;
import app.prefs.SharedPreferences2;
import app.util.ActivityLauncher;
import app.util.AppUtil;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.ProvisioningExtras;
import app.util.ProvisioningExtras2;
import app.util.RequiredSettingsChecker;

/**
 * Intro screen. The Next button routes either to admin setup or to setup-mode selection. onResume also
 * handles a return from profile provisioning and automatic registration.
 */
public class SetupIntroFragment extends PolicyFragment
{
    /**
     * Read from the launching intent in onCreate. onResume uses it once and then resets it, so a
     * later onResume call does not route again.
     */
    private boolean profileProvisioningComplete = false;

    /**
     * Hides rather than dismisses the dialog. It then opens the input screen even when no dialog
     * was showing.
     */
    private void hideProgressDialog(ProgressDialog progressDialog)
    {
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.hide();
        }
        ActivityLauncher.startInput(getActivity());
    }

    /**
     * Not cancelable and indeterminate, so the user waits out the fixed delay scheduled in
     * onResume.
     */
    private ProgressDialog createProgressDialog()
    {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.SynerenProgress);
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage(getString(R.string.automation_setup_message));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Each view lookup is null-checked, so the layout may leave out the header, description,
     * button or privacy link without a crash.
     */
    private void setupViews(View view)
    {
        FragmentActivity activity = this.getActivity();
        if (activity != null && activity instanceof AppCompatActivity)
        {
            AppCompatActivity appcompatActivity = (AppCompatActivity) activity;
            ActionBar actionBar = appcompatActivity.getSupportActionBar();
            if (actionBar != null)
            {
                actionBar.hide();
            }
        }

        // Theme
        this.getActivity().setTheme(R.style.SynerenDescriptionTheme);

        // Header
        TextView header = (TextView) view.findViewById(R.id.base_view_header);
        if (header != null)
        {
            header.setText(R.string.intro_activity_header_text);
        }

        // Description
        TextView description = (TextView) view.findViewById(R.id.base_view_secondary);
        if (description != null)
        {
            description.setText(R.string.intro_message);
            // The cast assumes the description's parent is a LinearLayout. Setting the params back
            // applies the horizontal centering.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) description.getLayoutParams();
            params.gravity = Gravity.CENTER_HORIZONTAL;
            description.setLayoutParams(params);
        }

        Button button1 = (Button) view.findViewById(R.id.base_header_button1);

        if (null != button1)
        {
            button1.setVisibility(View.VISIBLE);
            button1.setText(R.string.next_start);
            button1.setOnClickListener(this::onNextClick);
        }

        TextView view_text_privacy = (TextView) view.findViewById(R.id.link_privacy);

        if (view_text_privacy != null)
        {
            // LinkMovementMethod makes links in the privacy text clickable.
            view_text_privacy.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    private void onNextClick(View view)
    {
        RemoveDevice.isReceivedCommand(getContext());

        // Any of these management states leads to the admin fragment from RequiredSettingsChecker.
        // When that returns null, InputActivity is started instead.
        if (DeviceOwnerUtil.isDeviceOwnerApp2(this.getContext()) ||
            DevicePolicyUtil.isAdminActiveWithoutOwner(this.getContext()) ||
            DeviceOwnerUtil.isManagedProfile(this.getContext()))
        {
            Fragment managementFragment = RequiredSettingsChecker.createAdminFragment(this.getContext());

            if (managementFragment != null)
            {
                replaceInformationFragment(managementFragment);
            }
            else
            {
                Intent intent = new Intent();
                intent.setClass(this.getContext(), InputActivity.class);
                startActivity(intent);
            }
        }
        else
        {
            // A device in none of those states goes to setup-mode selection.
            Fragment registrationFragment = new SelectSetupModeFragment();
            replaceInformationFragment(registrationFragment);
        }
    }

    private void handleProvisioningExtras()
    {
        FragmentActivity activity = getActivity();
        Intent intent = activity.getIntent();
        PersistableBundle extras =
            intent.getParcelableExtra(DevicePolicyManager.EXTRA_PROVISIONING_ADMIN_EXTRAS_BUNDLE);

        // The account name comes from the provisioning admin extras. An account accepted by
        // isAfwAccountLabel switches to the default provisioning account, and any other non-empty
        // name is stored as is. A null or empty name changes nothing.
        String account = ProvisioningExtras2.getAccountName(extras);
        if (!TextUtils.isEmpty(account))
        {
            if (DeviceOwnerUtil.isAfwAccountLabel(account))
            {
                DeviceOwnerUtil.setDefaultProvisioningAccount(activity);
            }
            else
            {
                DeviceOwnerUtil.setProvisioningAccountName(activity, account);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Finishing does not return from onResume, so the steps below still run in this call.
        if ((boolean) SharedPreferences2.getPreference(getActivity(), "setup_complete", false))
        {
            this.getActivity().finishAndRemoveTask();
        }

        if (profileProvisioningComplete)
        {
            // Same admin-fragment-or-input choice as the Next button, but without the
            // management-state checks.
            Fragment managementFragment = RequiredSettingsChecker.createAdminFragment(this.getActivity());

            if (managementFragment != null)
            {
                replaceInformationFragment(managementFragment);
            }
            else
            {
                ActivityLauncher.startInput(this.getActivity());
            }

            profileProvisioningComplete = false;
        }

        // Checked on every onResume. Each resume during automatic registration therefore shows a
        // new dialog and schedules another start of input.
        if (ProvisioningExtras.isAutomaticRegistration(this.getContext()))
        {
            DeviceOwnerUtil.setDefaultProvisioningAccount(this.getActivity());
            // 3秒間プログレスダイアログを表示してから次の画面へ進む
            ProgressDialog progressDialog = createProgressDialog();
            progressDialog.show();
            // new Handler() binds to the looper of the thread calling onResume, so the callback runs on
            // that thread.
            Handler handler = new Handler();
            // After 3000 ms onSetupDelayElapsed hides the dialog and opens the input screen.
            handler.postDelayed(() -> onSetupDelayElapsed(progressDialog), 3000);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = this.getActivity().getIntent();
        if (null != intent)
        {
            // A missing extra defaults to false, so an ordinary launch skips the provisioning
            // routing in onResume.
            profileProvisioningComplete = intent.getBooleanExtra("is_profile_provisioning_complete", false);
        }

        // When isGoogleAccountAfw holds, the default provisioning account is set before the extras
        // bundle is examined.
        if (DeviceOwnerUtil.isGoogleAccountAfw(this.getContext()))
        {
            DeviceOwnerUtil.setDefaultProvisioningAccount(this.getContext());
        }

        handleProvisioningExtras();

        ProvisioningManager.startBackgroundUpdate(SynerenApplication.AppStatus.getAppContext());

        if (PackageChecker.isDevBuild(this.getContext()))
        {
            PackageManager packageManager = this.getContext().getPackageManager();
            String packageName = this.getContext().getPackageName();
            ApplicationInfo info = AppUtil.getApplicationInfoOrNull(packageManager, packageName);

            // minSdkVersion is read from the installed ApplicationInfo. Below 23 on a device
            // accepted by isModernDevice, a non-cancelable alert with a fixed message is shown.
            // Pressing OK finishes the activity through onSetupErrorOk.
            if (DeviceCapabilities.isModernDevice() && info.minSdkVersion < 23)
            {
                AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this.getActivity());
                builder.setTitle(getString(R.string.app_name));
                builder.setMessage("お使いの端末に最適なアプリバージョンではありません。Build Variantの設定を見直してください。");
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, this::onSetupErrorOk);
                builder.create().show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        this.setupViews(view);
        // setupViews works on the passed view, so rootView can be assigned afterwards.
        this.rootView = view;
        return view;
    }

    private void onSetupErrorOk(DialogInterface dialog, int which)
    {
        this.getActivity().finish();
    }

    private void onSetupDelayElapsed(ProgressDialog progressDialog)
    {
        hideProgressDialog(progressDialog);
    }
}
