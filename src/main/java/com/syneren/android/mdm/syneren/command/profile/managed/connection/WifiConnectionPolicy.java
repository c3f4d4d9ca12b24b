/*
 * Applies a Wi-Fi connection profile item. executeEnabled records the enabled flag and control
 * type in WifiConnectionPolicy2 and wipes the stored access IDs. For whitelist or blacklist it
 * stores the listed SSID/BSSID pairs in WifiAccessIds with list type 1 or 2. The other options
 * switch Wi-Fi off and add or clear DISALLOW_CONFIG_WIFI. reset clears the stored state and the
 * restriction, and saveUri/resetUri keep a URI beside it.
 */
package com.syneren.android.mdm.syneren.command.profile.managed.connection;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.UserManager;

import policy.WifiListParser;
import policy.WifiConnectionPolicy2;
import policy.WifiIdentifierType;
import policy.ControlOption;

import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.managed.common.AbstractManagedPolicy;

import app.prefs.WifiAccessIds;

import app.util.WifiConnectionGuard;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConnectionPolicy extends AbstractManagedPolicy {

    public WifiConnectionPolicy(Context context) {
        super(context);
    }

    @Override
    public boolean checkControlType(String controlType) {
        return controlType.equals(ControlOption.restrict.name()) ||
               controlType.equals(ControlOption.disallow_change.name()) ||
               controlType.equals(ControlOption.turn_off.name()) ||
               controlType.equals(ControlOption.whitelist.name()) ||
               controlType.equals(ControlOption.blacklist.name());
    }

    @Override
    public boolean executeEnabled(ProfileContentItem item, String controlType, JSONObject parameterJson)
            throws JSONException {

        WifiConnectionPolicy2.setWifiConnectionEnabled(context, true);
        WifiConnectionPolicy2.setWifiConnectionControlType(context, controlType);

        // The wipe runs before any branch, so rows from an earlier whitelist never mix with a new
        // blacklist; for restrict, turn_off and disallow_change the table is left empty.
        WifiAccessIds.deleteAll(context);

        // List type 1 marks whitelist entries, 2 marks blacklist entries
        if (controlType.equals(ControlOption.whitelist.name())) {
            JSONArray whitelist = WifiListParser.getSsidWhitelist(parameterJson);
            setWifiSettings(parameterJson, controlType, 1, whitelist);

        } else if (controlType.equals(ControlOption.blacklist.name())) {
            JSONArray blacklist = WifiListParser.getSsidBlacklist(parameterJson);
            setWifiSettings(parameterJson, controlType, 2, blacklist);

        } else if (controlType.equals(ControlOption.restrict.name())) {
            // restrict both switches Wi-Fi off (if on) and blocks configuration, while turn_off
            // only switches it off and lifts any configuration restriction left by an earlier
            // restrict.
            turnOffSettings(context);

            DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);

        } else if (controlType.equals(ControlOption.turn_off.name())) {
            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);
            turnOffSettings(context);

        } else if (controlType.equals(ControlOption.disallow_change.name())) {
            // An organization-owned profile owner sets the restriction on the parent profile; any
            // other mode sets it on its own user.
            if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
                DevicePolicyUtil.addParentUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);
            } else {
                DeviceOwnerUtil.addUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);
            }
        }
        return true;
    }

    private void setWifiSettings(JSONObject parameterJson, String controlType, int listType, JSONArray list)
            throws JSONException {

        // Both list modes lift DISALLOW_CONFIG_WIFI, so moving from restrict to whitelist drops
        // that restriction.
        DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);

        insertWifiAccessList(listType, list);
    }

    private void insertWifiAccessList(int listType, JSONArray list) throws JSONException {

        // Each element must be a JSON object; a non-object makes getJSONObject throw out of
        // executeEnabled, and rows inserted before it stay stored.
        int len = list.length();
        for (int i = 0; i < len; i++) {
            JSONObject obj = list.getJSONObject(i);
            String ssid = getIDValue(obj, WifiIdentifierType.ssid.name());
            String bssid = getIDValue(obj, WifiIdentifierType.bssid.name());
            // Only the SSID is passed through unquoteSsid; the BSSID is stored as read, and a
            // missing identifier is stored as "".
            ssid = WifiConnectionGuard.unquoteSsid(ssid, true);

            WifiAccessIds.insertWifiAccessId(context, ssid, bssid, listType);
        }
    }

    /**
     * Never returns null: a missing key or the text "null" in any case yields "", e.g.
     * {"ssid":"NULL"} gives "".
     */
    private String getIDValue(JSONObject obj, String Key) {
        String id = null;
        try {
            id = obj.getString(Key);
            if ("null".equalsIgnoreCase(id)) {
                id = null;
            }
        } catch (JSONException e) {
        }

        if (id == null) {
            id = "";
        }
        return id;
    }

    private void turnOffSettings(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // setWifiEnabled is only called when Wi-Fi is currently on.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    @Override
    public void executeDisabled(ProfileContentItem item, JSONObject parameterJson) {

        reset();
    }

    @Override
    public void reset() {
        // In personal-profile-only mode nothing is cleared, neither stored state nor restriction.
        if (DeviceOwnerUtil.isPersonalProfileOnly(context)) {
            return;
        }
        WifiAccessIds.deleteAll(context);
        WifiConnectionPolicy2.setWifiConnectionEnabled(context, false);
        // reset also blanks the saved URI, which executeEnabled leaves alone.
        WifiConnectionPolicy2.setWifiConnectionUri(context, "");
        WifiConnectionPolicy2.setWifiConnectionControlType(context, "");

        if (DeviceOwnerUtil.isOrgOwnedProfileOwner(context)) {
            DevicePolicyUtil.clearParentUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);
        } else {
            DeviceOwnerUtil.clearUserRestriction(context, UserManager.DISALLOW_CONFIG_WIFI);
        }
    }

    @Override
    public void saveUri(String uri) {

        WifiConnectionPolicy2.setWifiConnectionUri(context, uri);
    }

    @Override
    public void resetUri() {

        WifiConnectionPolicy2.setWifiConnectionUri(context, "");
    }
}
