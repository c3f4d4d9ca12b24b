package app.util;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

import policy.WorkAccountModifyPolicy2;
import policy.PolicyDispatcher;

/**
 * Reads the restricted account-type lists that the account-modification policies store as JSON
 * arrays, and decides whether they amount to blocking every account.
 */
public abstract class AccountRestrictions {

    /**
     * The account types of the device's account-modification restriction.
     */
    public static List<String> getRestrictedAccounts(Context context) {
        return parseAccountList(PolicyDispatcher.getPolicyString(context,
                "disallow_modify_restricted_accounts", ""));
    }

    /**
     * The account types of the work profile's account-modification restriction.
     */
    public static List<String> getAccountList(Context context) {
        return parseAccountList(WorkAccountModifyPolicy2.getWorkAccountModifyRestrictedAccounts(context));
    }

    /**
     * A JSON array of strings such as ["com.google"]; empty or unreadable text gives an empty
     * list.
     */
    public static List<String> parseAccountList(String json) {
        List<String> accounts = new ArrayList<>();
        if (TextUtils.isEmpty(json)) {
            return accounts;
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                String type = array.optString(i);
                if (!TextUtils.isEmpty(type)) {
                    accounts.add(type);
                }
            }
        } catch (JSONException e) {
            Logger.warn("parseAccountList: " + e.getMessage());
        }
        return accounts;
    }

    /**
     * True when the list names no single type (so nothing is singled out and every account is
     * blocked) or names every authenticator installed on the device.
     */
    public static boolean isAccountModificationDisallowed(Context context, List accounts) {
        if (accounts == null || accounts.isEmpty()) {
            return true;
        }
        for (AuthenticatorDescription ad : AccountManager.get(context).getAuthenticatorTypes()) {
            if (!accounts.contains(ad.type)) {
                return false;
            }
        }
        return true;
    }

    /**
     * With the restriction on, an empty list blocks every account.
     */
    public static boolean isAllAccountsBlocked(List accounts, boolean restricted) {
        return restricted && (accounts == null || accounts.isEmpty());
    }
}
