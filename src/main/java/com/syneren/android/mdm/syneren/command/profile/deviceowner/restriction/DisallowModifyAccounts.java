/*
 * Manages account modification as device owner, either through the user-wide
 * DISALLOW_MODIFY_ACCOUNTS restriction or by disabling management of individual account types.
 * exec saves the status flag, and when enabling also the restricted_accounts array, to
 * preferences. It then calls setRestrictedAccounts, which reads the saved flag back together with
 * the list from AccountRestrictions to choose between the two approaches. reset adds the user-wide
 * restriction and re-enables the per-type ones.
 */
package com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction;

import android.content.Context;
import android.os.UserManager;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;

import java.util.Arrays;
import java.util.List;

import app.util.AccountRestrictions;
import app.util.PrefsHelper;
import app.util.DeviceOwnerUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisallowModifyAccounts extends AbstractProfileCommand {

  public DisallowModifyAccounts(Context context) {
    super(context);
  }

  /**
   * Applies the same disabled flag to every listed account type; an empty list does nothing.
   */
  private static void setAccountManagementDisabled(Context context, final List<String> accountTypes,
                                                   final boolean disabled) {
    for (String accountType : accountTypes) {
      DeviceOwnerUtil.setAccountTypeDisabled(context, accountType, disabled);
    }
  }

  /**
   * Decides from three inputs: disable, the saved disallow_modify_accounts flag (default false),
   * and AccountRestrictions.isAccountModificationDisallowed for the current list. The user-wide
   * restriction is added when disable is true, or when both the flag and that check are true;
   * otherwise it is cleared. Only the add or clear result is returned, not the per-type updates.
   */
  private static boolean setRestrictedAccounts(Context context, boolean disable) {
    final List<String> restrictiedAccounts = AccountRestrictions.getRestrictedAccounts(context);
    final boolean alreadyDisallowedAccounts = AccountRestrictions.isAccountModificationDisallowed(
            context, restrictiedAccounts);

    final boolean currentDisallowModifyAccounts = PrefsHelper.getBoolean(context, "disallow_modify_accounts", false);

    boolean result = false;
    if (disable) {
      result = DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
    } else {
      if (currentDisallowModifyAccounts) {
        if (alreadyDisallowedAccounts) {
          result = DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
        } else {
          result = DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
        }
      } else {
        result = DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_MODIFY_ACCOUNTS);
      }
    }

    // Example: flag true, check false and disable false give updateList true, so each listed
    // account type is disabled individually. In every other case, the types DeviceOwnerUtil
    // reports as disabled are re-enabled.
    boolean updateList = currentDisallowModifyAccounts && !alreadyDisallowedAccounts && !disable;

    final List<String> localManagedAccountKeys = updateList ? restrictiedAccounts : Arrays.asList(DeviceOwnerUtil.getDirectManagementDisabledAccountTypes(context));
    setAccountManagementDisabled(context, localManagedAccountKeys, updateList);
    return result;
  }

  @Override
  public void exec(ProfileContentItem item) {
    try {
      JSONObject obj = new JSONObject(item.getParam());
      boolean status = obj.optBoolean("status");
      // Written before setRestrictedAccounts runs, because that method reads this preference to
      // pick its branch.
      PrefsHelper.putBoolean(context, "disallow_modify_accounts", status);
      if (status) {
        JSONArray restrictedAccountArray = obj.optJSONArray("restricted_accounts");
        if (restrictedAccountArray != null) {
          // Only a present array is saved; a missing one keeps whatever list was stored before.
          PrefsHelper.putString(context, "disallow_modify_restricted_accounts", restrictedAccountArray.toString());
        }
        // Passes false for disable; the saved flag of true is what leads setRestrictedAccounts to
        // restrict.
        if (setRestrictedAccounts(context, false)) {
          ProfileStatusUpdater.markSucceeded(item);
        } else {
          ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
        }
      } else {
        // With the flag just saved as false, setRestrictedAccounts clears the user-wide
        // restriction and re-enables disabled account types. The stored list is emptied only if
        // clearing succeeds.
        if (setRestrictedAccounts(context, false)) {
          PrefsHelper.putString(context, "disallow_modify_restricted_accounts", "");
          ProfileStatusUpdater.markSucceeded(item);
        } else {
          ProfileStatusUpdater.failWithMessage(item, "failed command. because device admin mode");
        }
      }
    } catch (JSONException e) {
      ProfileStatusUpdater.failWithMessage(item, e.getMessage());
    }
  }

  @Override
  public void reset() {
    // disable true always adds the user-wide restriction, and since updateList is then false, it
    // re-enables individually disabled types before the preferences are overwritten.
    setRestrictedAccounts(context, true);
    PrefsHelper.putBoolean(context, "disallow_modify_accounts", true);
    PrefsHelper.putString(context, "disallow_modify_restricted_accounts", "");
  }
}
