/*
 * Saves a JSON array of delegation entries to preferences and later applies them as delegated
 * scopes. Each entry holds a product_id package name and a privileges array of stored scope names.
 * applyDelegations reads the saved array and drops the scopes the device cannot support. It swaps
 * the rest for DevicePolicyManager constants and passes the list to
 * DeviceOwnerUtil.setDelegatedScopes. savePrivileges must run first, or applying finds only the
 * empty default.
 */
package app.delegation;

import android.app.admin.DevicePolicyManager;
import android.content.Context;

import app.prefs.SharedPreferences2;

import java.util.ArrayList;
import java.util.List;

import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DelegationManager {
    private static String privilegesKey = "privileges";
    private static String certInstallScope = "DELEGATION_CERT_INSTALL";
    private static String appRestrictionsScope = "DELEGATION_APP_RESTRICTIONS";
    private static String networkLoggingScope = "DELEGATION_NETWORK_LOGGING";
    private static String securityLoggingScope = "DELEGATION_SECURITY_LOGGING";
    private static String productIdKey = "product_id";
    Context context;

    public DelegationManager(final Context context) {
        this.context = context;
    }

    /**
     * Replaces the whole saved array under the key privileges_delegation; a null array throws at
     * toString before anything is stored.
     */
    public void savePrivileges(final JSONArray privileges) {
        Logger.debug("save Delegation : " + privileges.toString());
        SharedPreferences2.putPreference(context, "privileges_" + "delegation", privileges.toString());
    }

    public void applyAllDelegations() {
        applyDelegations(null);
    }

    /**
     * A null packageId applies every saved entry; otherwise only entries whose product_id equals
     * it are applied. With entries for a and b and packageId b, only b is passed to
     * setDelegatedScopes. Each matching entry gets its own call, in array order.
     */
    public void applyDelegations(final String packageId) {
        // The [] default makes an unset preference parse to an empty array, so nothing is applied.
        final String privilegeString = (String) SharedPreferences2.getPreference(context, "privileges_" + "delegation", "[]");
        try {
            final JSONArray privileges = new JSONArray(privilegeString);
            final List<JSONObject> objectList = new ArrayList<>();

            // Every element is read as an object first, so a non-object element throws before any
            // entry is applied.
            for (int i = 0; i < privileges.length(); i++) {
                objectList.add(privileges.getJSONObject(i));
            }

            for (final JSONObject obj : objectList) {

                // A missing product_id or privileges key throws JSONException, which ends the
                // loop; entries already applied stay applied.
                final String productId = obj.getString(productIdKey);
                final JSONArray privilegeList = obj.getJSONArray(privilegesKey);

                final List<String> privilegeArr = new ArrayList<>();
                for (int i = 0; i < privilegeList.length(); i++) {
                    privilegeArr.add(privilegeList.getString(i));
                }

                if (packageId == null) {
                    normalizeScopes(privilegeArr);
                    DeviceOwnerUtil.setDelegatedScopes(context, productId, privilegeArr);
                } else {
                    if (packageId.equals(productId)) {
                        normalizeScopes(privilegeArr);
                        DeviceOwnerUtil.setDelegatedScopes(context, productId, privilegeArr);
                    }
                }
            }
        } catch (final JSONException e) {
            Logger.error("Delegation Error: JSON Exception in parse scopes");
            e.printStackTrace();
        }
    }

    /**
     * Edits the list in place. The removal checks compare against the stored names, so they must
     * run before the translation steps below. List.remove drops only the first copy, so a name
     * listed twice keeps one copy.
     */
    private void normalizeScopes(List<String> arr) {
        if (!DeviceCapabilities.isDelegationSupported()) {
            arr.remove(certInstallScope);
        }

        if (!DeviceCapabilities.isDelegationSupported()) {
            arr.remove(appRestrictionsScope);
        }

        if (!DeviceCapabilities.isNetworkLoggingSupported()) {
            arr.remove(networkLoggingScope);
        }

        if (!DeviceCapabilities.isSecurityLoggingSupported() && DeviceOwnerUtil.isProfileOwnerApp2(context)) {
            arr.remove(networkLoggingScope);
        }

        if (!DeviceCapabilities.isSecurityLoggingSupported()) {
            arr.remove(securityLoggingScope);
        }

        // Security logging is removed whenever the device is personal-profile only, even where it
        // is supported.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            arr.remove(securityLoggingScope);
        }

        // Each stored name still present is removed and its platform constant appended, so
        // translated scopes move to the end and unmatched names pass through unchanged. Example:
        // on a device with delegation support, [DELEGATION_CERT_INSTALL, x] becomes [x,
        // DevicePolicyManager.DELEGATION_CERT_INSTALL].
        if (arr.contains(certInstallScope)) {
            arr.remove(certInstallScope);
            arr.add(DevicePolicyManager.DELEGATION_CERT_INSTALL);
        }

        if (arr.contains(appRestrictionsScope)) {
            arr.remove(appRestrictionsScope);
            arr.add(DevicePolicyManager.DELEGATION_APP_RESTRICTIONS);
        }

        if (arr.contains(networkLoggingScope)) {
            arr.remove(networkLoggingScope);
            arr.add(DevicePolicyManager.DELEGATION_NETWORK_LOGGING);
        }

        if (arr.contains(securityLoggingScope)) {
            arr.remove(securityLoggingScope);
            arr.add(DevicePolicyManager.DELEGATION_SECURITY_LOGGING);
        }
    }

    public static DelegationManager create(final Context context) {
        return new DelegationManager(context);
    }
}
