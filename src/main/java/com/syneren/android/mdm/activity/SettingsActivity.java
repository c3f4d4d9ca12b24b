/*
 * Preference screen with two entries: one chooses a server environment and one copies the log
 * file. ServerSettingsFragment inflates R.xml.setting, writes the two PreferenceScreen references
 * back into the activity and calls setupPreferences. That method shows the saved server name as a
 * summary and attaches the click listeners. Picking a server in the dialog selects that index in
 * the EnvSelector environment and stores its URL under "server". onResume and onPause report
 * foreground state to SynerenApplication.
 */
package com.syneren.android.mdm.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;

import app.core.EnvSelector;
import app.core.EnvironmentBase;
import app.util.ActivityLauncher;
import app.util.FileCopier;
import app.util.Logger;
import app.util.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {

    /**
     * The framework uses the no-argument constructor when it recreates the fragment; activity is
     * then null, and onCreate takes it from getActivity. setRetainInstance keeps the fragment
     * instance across configuration changes.
     */
    public static class ServerSettingsFragment extends PreferenceFragment {
        private SettingsActivity activity;

        public ServerSettingsFragment() {
        }

        public ServerSettingsFragment(SettingsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setRetainInstance(true);
            if (activity == null) {
                activity = (SettingsActivity) getActivity();
            }

            addPreferencesFromResource(R.xml.setting);
            // Preferences exist only after addPreferencesFromResource, so here is where the
            // references and listeners can be set reliably.
            activity.serverPreference = (PreferenceScreen) findPreference("setting_key_server");
            activity.sendLogPreference= (PreferenceScreen) findPreference("send_key_log");
            activity.setupPreferences();
        }
    }

    private ServerSettingsFragment fragment;
    private PreferenceScreen serverPreference;
    private PreferenceScreen sendLogPreference;

    /**
     * which is the row tapped in the dialog. The dialog items were built from loadEnvList in the
     * same order, so the row number is also the environment list index. For example, tapping the
     * third row selects entry 2, shows its name as the summary and saves its server URL.
     */
    private void onServerSelected(DialogInterface dialog, int which) {
        EnvironmentBase env = EnvSelector.getInstance(getApplicationContext());

        if (serverPreference != null) {
            EnvironmentBase.EnvEntry entry = (EnvironmentBase.EnvEntry) env.loadEnvList().get(which);
            setSummaryIfNotEmpty(serverPreference, entry.name);
            env.selectEnv(which);
            PrefsHelper.putString(this, "server", env.getServerUrl());
        }
    }

    private boolean showServerDialog(ArrayList list, Preference preference) {
        AlertDialog.Builder builder = ActivityLauncher.createAlertDialogBuilder(this);
        // Converts the raw list to String[] for setItems. Returning true marks the preference
        // click as handled.
        String[] items = (String[]) list.toArray(new String[0]);
        builder.setItems(items, (dialog, which) -> onServerSelected(dialog, which));
        AlertDialog dialog = builder.create(); 
        dialog.show();
        return true; 
    }

    /**
     * Copies the file at Logger.logFileName to Logger.logFolder and reports success or an
     * IOException with a toast.
     */
    private static void sendLogs() {
        File srcFile = new File(Logger.logFileName);
        File dstFile = new File(Logger.logFolder);
        try {
            FileCopier.copyFile(srcFile, dstFile);
            SynerenApplication.AppStatus.showToast("ログの保存に成功しました。", false);
        } catch (IOException e) {
            e.printStackTrace();
            SynerenApplication.AppStatus.showToast("ログの保存に失敗しました。", false);
        }
    }

    private static boolean onSendLogClicked(Preference preference) {
        // Each click starts a new thread, which keeps the file copy off the UI thread. Repeated
        // clicks run several copies.
        Thread thread = new Thread(SettingsActivity::sendLogs);
        thread.start();
        return true;
    }

    private void setupPreferences() {
        ArrayList<String> serverList = new ArrayList<String>();

        EnvironmentBase env = EnvSelector.getInstance(getApplicationContext());
        for (EnvironmentBase.EnvEntry entry : (List<EnvironmentBase.EnvEntry>) env.loadEnvList()) {
            serverList.add(entry.name);
        }
        if (serverPreference != null) {
            // A position of -1 means no environment has been chosen yet, so the summary from the
            // XML stays.
            int position = env.getSavedPosition();
            if (position != -1) {
                setSummaryIfNotEmpty(serverPreference, ((EnvironmentBase.EnvEntry) env.loadEnvList().get(position)).name);
            }
        }
        
        // Listeners are attached only to preferences that were found; null references are skipped.
        if (serverPreference != null) {
            serverPreference.setOnPreferenceClickListener(preference -> showServerDialog(serverList, preference));
        }

        if (sendLogPreference != null) {
            sendLogPreference.setOnPreferenceClickListener(preference -> onSendLogClicked(preference));
        }
    }

    protected void setSummaryIfNotEmpty(Preference preference, String value) {
        if (!TextUtils.isEmpty(value)) {
            preference.setSummary(value);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // commit is asynchronous, so the fragment has not inflated its preferences yet.
        // findPreference then returns null and setupPreferences skips those entries. The
        // fragment's onCreate fills them in later.
        fragment = new ServerSettingsFragment(this);

        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();

        serverPreference = (PreferenceScreen) fragment.findPreference("setting_key_server");
        sendLogPreference = (PreferenceScreen) fragment.findPreference("send_key_log");
        setupPreferences();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The application tracks foreground state: true is reported on resume and false on pause.
        SynerenApplication app = (SynerenApplication) getApplication();
        app.setForegroundActivity(false, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SynerenApplication app = (SynerenApplication) getApplication();
        app.setForegroundActivity(true, this);
    }
    
}
