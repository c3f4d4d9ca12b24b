/*
 * Resets the stored MMS, scan and update settings in one call and then sets the pending MMS notify
 * action: uninstall when MMS is reported installed, otherwise it clears any pending action.
 */
package app.prefs;

import android.content.Context;

import app.config.MmsSettings;
import app.config.RealtimeScanSetting;
import app.config.ScheduledScanSetting;
import app.config.UpdateSetting;

import app.util.MmsSettingsUtils;

import com.syneren.android.mdm.syneren.MmsManager;

public abstract class Cleanup {

    public enum MmsState {
        MMS_NONE,
        MMS_INSTALL,
        MMS_UNINSTALL,
        MMS_UPGRADE
    }

    public static void clearDeviceData(Context context) {
        MmsSettings.clearSettings(context);
        MmsSettings.clearDownloadUri(context);
        RealtimeScanSetting.clearSettings(context);
        ScheduledScanSetting.clearSettings(context);
        UpdateSetting.clearSettings(context);
        // The notify action is decided only after the settings above are cleared.
        if (MmsManager.isMmsInstalled(context)) {
            MmsSettingsUtils.setNotifyAction(context, MmsState.MMS_UNINSTALL);
        } else {
            MmsSettingsUtils.clearNotifyAction(context);
        }
    }
}
