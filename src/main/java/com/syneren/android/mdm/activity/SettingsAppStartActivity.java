/*
 * Opens a system settings screen chosen by the RequiredSettingsChecker.SetupState in the
 * "setting_type" extra, with ActivityLauncher building the intent. USAGE_STATS and
 * WORK_USAGE_STATS both lead to the usage access screen. Write-settings, app-details and
 * all-files-access screens are built for the package name from SynerenApplication.AppStatus.
 */
package com.syneren.android.mdm.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.syneren.android.mdm.SynerenApplication;

import app.util.ActivityLauncher;
import app.util.RequiredSettingsChecker;

public class SettingsAppStartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        RequiredSettingsChecker.SetupState type =
                (RequiredSettingsChecker.SetupState)intent.getSerializableExtra("setting_type");

        Intent appIntent = null;
        // The extra is required, because switching on a null enum value throws
        // NullPointerException.
        switch(type) {
        case USAGE_STATS:
            appIntent = ActivityLauncher.createUsageAccessIntent();
            break;
        case DEFAULT_CALL_REDIRECTION_APP:
            appIntent = ActivityLauncher.createManageDefaultAppsIntent();
            break;
        case WRITE_SETTINGS_PERMISSION:
            appIntent = ActivityLauncher.createWriteSettingsIntent(
                    SynerenApplication.AppStatus.getPackageName2());
            break;
        case WORK_USAGE_STATS:
            appIntent = ActivityLauncher.createUsageAccessIntent();
            break;

        case PERMISSION_SETTING:
            appIntent = ActivityLauncher.createAppDetailsIntent(
                    SynerenApplication.AppStatus.getPackageName2());
            break;

        case ACCESSIBILITY_SERVICE:
            appIntent = ActivityLauncher.createAccessibilitySettingsIntent();
            break;
        case MANAGE_EXTERNAL_STORAGE_PERMISSION_SETTING:
            appIntent = ActivityLauncher.createAllFilesAccessIntent(
                    SynerenApplication.AppStatus.getPackageName2());
            break;
        // Any other state returns without starting an activity.
        default:
            return;
        }

        startActivity(appIntent);
    }
}
