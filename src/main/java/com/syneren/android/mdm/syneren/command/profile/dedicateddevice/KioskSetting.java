/*
 * Applies a kiosk configuration by handing the item's JSON parameter to the shared
 * KioskController, after clearing any previous kiosk state. It is refused while the user is locked
 * during direct boot. reset clears the controller's settings.
 */
package com.syneren.android.mdm.syneren.command.profile.dedicateddevice;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import kiosk.KioskController;

import org.json.JSONException;
import org.json.JSONObject;

public class KioskSetting extends AbstractProfileCommand {

  public KioskSetting(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    String param = item.getParam();
    // An empty or null parameter skips everything, so no status is recorded for the item.
    if (!TextUtils.isEmpty(param)) {
      if (SynerenApplication.AppStatus.isUserLocked()) {
        ProfileStatusUpdater.failWithMessage(item, "can't be executed during direct boot");
        return;
      }
      try {
        // Runs before parsing, so the previous kiosk state is discarded even when the JSON below
        // fails to parse.
        reset();
        JSONObject obj = new JSONObject(param);
        KioskController.getInstance(context).applySettings(obj);

        ProfileStatusUpdater.markSucceeded(item);
      } catch (JSONException e) {
        ProfileStatusUpdater.failWithMessage(item, "json parse error");
      }
    }
  }

  @Override
  public void reset() {
    KioskController.getInstance(context).clear(context);
  }
}
