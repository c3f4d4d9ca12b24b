/*
 * Base for on/off device policies driven by a JSON parameter. exec parses the item's parameter and
 * checks control_type through checkControlType. It then calls executeEnabled or executeDisabled
 * and records the outcome through ProfileStatusUpdater. Subclasses supply these three hooks plus
 * reset, which also acts as the rollback when executeEnabled reports failure.
 */
package com.syneren.android.mdm.syneren.command.profile.dedicateddevice;

import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractDedicatedPolicy extends AbstractProfileCommand {

  /**
   * Applies the policy; returning false makes exec call reset and return without marking the item
   * succeeded or failed.
   */
  public abstract boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject jObj);
  public abstract void executeDisabled(ProfileContentItem item, JSONObject jObj);
  /**
   * Gate for control_type; exec has already rejected an empty value before calling this.
   */
  public abstract boolean checkControlType(String controlType);

  public AbstractDedicatedPolicy(Context context) {
    super(context);
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      // A null or malformed parameter throws JSONException, which the catch reports as a failure
      // with the parser's message.
      JSONObject jObj = new JSONObject(item.getParam());
      // A missing enabled key counts as false, so the item takes the disabled branch.
      if (jObj.optBoolean("enabled", false)) {
        String controlType = jObj.optString("control_type", "");
        if (TextUtils.isEmpty(controlType) || !checkControlType(controlType)) {
          ProfileStatusUpdater.failWithMessage(item, "invalid parameters");
          return;
        }

        // On error, revert to the original setting.
        if (!executeEnabled(item, controlType, jObj)) {
          reset();
          return;
        }
      } else {
        executeDisabled(item, jObj);
      }

      ProfileStatusUpdater.markSucceeded(item);
    } catch (JSONException e) {
      ProfileStatusUpdater.failWithMessage(item, e.getMessage());
    }
  }
}
