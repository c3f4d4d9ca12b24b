/*
 * Answers a status query whose params are a JSON array of setting names. For each name found in
 * the shared methodIds map, a getter builds a JSON object from the current policy values and the
 * applied status taken from stored profiles. execute first calls setProfilesData, which fills
 * appliedProfiles, deviceSettingsProfile, restrictAppsProfile and appliedInfo; the getters read
 * those fields, so they must run after that call. invokeMethod turns a map id into a getter call,
 * and the objects are sent as one success result keyed by setting name. Unknown names are skipped,
 * and a params parse failure ends the command with a failed result.
 */
package com.syneren.android.mdm.syneren.command;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import policy.PolicyDispatcher;

import com.syneren.android.mdm.activity.DeviceAdminEventReceiver;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.service.AppRestrictionManager;

import app.config.AppFilterList;
import app.config.ProfileData;

import app.util.PrefsHelper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestrictsSettingsCondition extends BaseCommand {
    /**
     * Static and shared by every instance: maps each setting name a query may ask for to the id
     * that invokeMethod switches on. It is filled once by initMethodMap.
     */
    public static final HashMap<String,Integer> methodIds = new HashMap<>();
    private DevicePolicyManager devicePolicyManager;
    /**
     * Holds {profile_uuid, profile_version} entries that are returned as the "Profiles" answer.
     * The array is created only in the constructor, so each setProfilesData call on the same
     * instance appends to it.
     */
    private JSONArray appliedProfiles;
    protected Context context2;
    /**
     * Maps setting type to applied status for the device settings profile. With no such profile it
     * stays the constructor's empty map, so every lookup gives null and setAppliedStatus falls
     * back.
     */
    private HashMap appliedInfo;
    /**
     * Holds the last DEVICE_SETTING profile read by setProfilesData, or null. It decides SUCCESS
     * versus NOT_SUPPORTED when a type has no payload entry.
     */
    private ProfileData deviceSettingsProfile;
    private ProfileData restrictAppsProfile;


    public RestrictsSettingsCondition(final Context context) {
        super(context);
        context2 = context;
        appliedProfiles = new JSONArray();
        appliedInfo = new HashMap();

        // The policy manager is used only to read the wipe-after-failed-passwords limit.
        devicePolicyManager = (DevicePolicyManager) context2.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // initMethodMap fills the static map only while it is empty, so later instances reuse the
        // same entries.
        initMethodMap();
    }

    private JSONObject getAgentDeletePolicy() {
        JSONObject obj = new JSONObject();
        try {
            // Status defaults to "none", and the password is added only when the delete policy is
            // the password kind.
            obj.put("status", PolicyDispatcher.getPolicyString(context2, "agent_delete_policy", "none"));
            if (PolicyDispatcher.isAgentDeletePolicyPassword(context2)) {
                obj.put("password", PolicyDispatcher.getPolicyString(context2, "agent_delete_password", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // As in the other single-status getters, the policy value is written first, then applied
        // status for this type from the device settings profile.
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("SetAgentDeletePolicy"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getAppUsePolicy() {
        JSONObject obj  = new JSONObject();
        try {
            boolean status = PolicyDispatcher.getPolicyBoolean(context2, "app_use_check", false);
            obj.put("status", status);
            // The list details are included only when the check is on; otherwise the object has
            // status false plus the applied fields.
            if (status) {
                obj.put("uri", PolicyDispatcher.getPolicyString(context2, "app_use_uri", ""));
                obj.put("list_type", PolicyDispatcher.getPolicyInt(context2, "app_use_list_type", 0));
                obj.put("identifier_whitelist", PolicyDispatcher.getPolicyString(context2, "app_use_identifier_whitelist", ""));
                obj.put("identifier_blacklist", PolicyDispatcher.getPolicyString(context2, "app_use_identifier_blacklist", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("SetApplicationUsePolicy"), deviceSettingsProfile);
        return obj;
    }

    /**
     * The payload is parsed as a JSON array whose elements are strings holding JSON objects. Each
     * object's "type" becomes the key, and its "status" and "msg" become applied_status and
     * applied_errors. Example: element {"type":"RestrictCamera","status":"st","msg":"m"} gives
     * RestrictCamera → {"applied_status":"st","applied_errors":"m"}. A later element with the same
     * type replaces the earlier one, and a parse error partway through keeps the entries already
     * added.
     */
    private HashMap<String, JSONObject> getAppliedInfo(ProfileData pd) {
        HashMap<String, JSONObject> hm = new HashMap<>();
        // A null profile or null payload yields an empty map, so every lookup misses.
        if (pd == null) {
            return hm;
        }
        try {
            String plBody = pd.getPayload();
            if(plBody == null) {
                return hm;
            }
            JSONArray pl = new JSONArray(plBody);
            for (int j = 0; j < pl.length(); j++) {
                JSONObject json = new JSONObject(pl.getString(j));

                JSONObject key = new JSONObject();
                key.put("applied_status", json.optString("status"));
                key.put("applied_errors", json.optString("msg"));
                hm.put(json.optString("type"), key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return hm;
    }


    private JSONObject getJailbreakCheck() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "jailbreak_check", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("JailbreakCheck"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getLastKnownLocation() {
        JSONObject obj = new JSONObject();
        try {
            boolean b = PolicyDispatcher.getPolicyBoolean(context2, "location_check", false);
            obj.put("status", b);
            if (b) {
                // The interval mode picks the extra fields. 1 adds the start, end, interval time
                // and weekday cycle strings; 2 adds the fixed times and weekday list; any other
                // value adds none.
                int mode = PolicyDispatcher.getPolicyInt(context2, "location_notice_interval", 0);
                obj.put("uri", PolicyDispatcher.getPolicyString(context2, "uri_location", ""));
                obj.put("notice_interval", mode);
                if (1 == mode) {
                    obj.put("notice_start", PolicyDispatcher.getPolicyString(context2, "location_notice_start", ""));
                    obj.put("notice_end", PolicyDispatcher.getPolicyString(context2, "location_notice_end", ""));
                    obj.put("interval_time", PolicyDispatcher.getPolicyString(context2, "location_interval_time", ""));
                    obj.put("interval_weekday_cycle", PolicyDispatcher.getPolicyString(context2, "location_interval_weekday_cycle", ""));
                } else if (2 == mode) {
                    obj.put("fixed_times", PolicyDispatcher.getPolicyString(context2, "location_fixed_times", ""));
                    obj.put("interval_weekday_fixed", PolicyDispatcher.getPolicyString(context2, "location_interval_weekday_fixed", ""));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("LastKnownLocation"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getMaxFailedPassWipe() {

        JSONObject obj = new JSONObject();
        try {
            // Without a device settings profile only status false is returned, with no
            // applied_status, applied_errors or num fields.
            if (deviceSettingsProfile != null) {
                setAppliedStatus(obj, (JSONObject) appliedInfo.get("SetMaximumFailedPasswordsForWipe"), deviceSettingsProfile);

                try {
                    // The applied fields come first, then status. num is read live from the device
                    // policy manager for this app's admin component, not from stored policy.
                    obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "wipe_restrict", false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ComponentName mDeviceAdminSample = new ComponentName(context2, DeviceAdminEventReceiver.class);
                obj.put("num", devicePolicyManager.getMaximumFailedPasswordsForWipe(mDeviceAdminSample));
            } else {
                obj.put("status", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private JSONObject getPasswordPolicy() {

        JSONObject obj = new JSONObject();
        try {
            // Same shape as the wipe getter: with no device settings profile only status false is
            // returned.
            if (deviceSettingsProfile != null) {
                setAppliedStatus(obj, (JSONObject) appliedInfo.get("SetPasswordPolicy"), deviceSettingsProfile);

                try {
                    obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "password_restrict", false));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                obj.put("status", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    private JSONObject getPolicyViolation() {
        JSONObject obj  = new JSONObject();
        try {
            // Reads PrefsHelper instead of PolicyDispatcher; uri and lock_interval appear only
            // when the check is on.
            boolean status = PrefsHelper.getBoolean(context2, "device_violation_check", false);
            obj.put("status", status);
            if (status) {
                obj.put("uri", PrefsHelper.getString(context2, "device_violation_uri", ""));
                obj.put("lock_interval", PrefsHelper.getInt(context2, "device_violation_lock_interval", 0));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("SetPolicyViolation"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getRestrictApps() {
        JSONObject obj = new JSONObject();
        // Applied status here comes from the restrict-apps profile's own payload under
        // "RestrictApps", not from appliedInfo. A null profile gives NOT_SUPPORTED.
        HashMap<String, JSONObject> ai = getAppliedInfo(restrictAppsProfile);
        setAppliedStatus(obj, (JSONObject)ai.get("RestrictApps"), restrictAppsProfile);

        String agentRestrictedAppProfile = AppRestrictionManager.getRestrictAppProfile(context2);
        try {
            // An empty stored string skips parsing. When parsing throws, the error is printed and
            // the object keeps only its applied fields.
            if (agentRestrictedAppProfile == null || !"".equals(agentRestrictedAppProfile)) {
                AppFilterList afl;
                JSONObject jobj = new JSONObject(agentRestrictedAppProfile);
                afl = AppFilterList.parse(jobj);
                if (afl != null) {
                    putRestrictAppsValues(obj, afl);
                }
            }
        } catch (JSONException jex) {
            jex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return obj;
    }

    private JSONObject getRestrictCamera() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "camera_restrict", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("RestrictCamera"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getRestrictDisplayDevice() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "display_device_profile_restrict", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("RestrictDisplayDeviceRestriction"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getRestrictDisplayLog() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "display_command_log", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("RestrictDisplayCommandLog"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getRestrictUSB() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "usb_restrict", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("RestrictUSB"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getRestrictWifi() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "wifi_restrict", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("RestrictWifi"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getTelephoneCall() {
        JSONObject obj = new JSONObject();
        try {
            boolean b = PolicyDispatcher.getPolicyBoolean(context2, "restrict_outgoing_state", false);
            obj.put("status", b);
            if (b) {
                // list_type defaults to 1 when unset, whereas the wifi profile getter below
                // defaults to -1.
                obj.put("list_type", PolicyDispatcher.getPolicyInt(context2, "restrict_outgoing_list_type", 1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("SetTelephoneCallProfile"), deviceSettingsProfile);
        return obj;
    }

    private JSONObject getWifiProfile() {

        JSONObject obj = new JSONObject();
        try {
            boolean status = PolicyDispatcher.getPolicyBoolean(context2, "wifi_access_state", false);
            obj.put("status", status);
            if (status) {
                obj.put("list_type", PolicyDispatcher.getPolicyInt(context2, "wifi_access_list_type", -1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("SetWifiProfile"), deviceSettingsProfile);
        return obj;
    }

    /**
     * Ids come from methodIds. 107 (SetVpnProfile) has no case, so it and any other unmatched id
     * put an empty string in the answer.
     */
    private Object invokeMethod(int id) {
        switch(id) {

            case   101: return getRestrictBluetooth();
            case   102: return getRestrictCamera();
            case   103: return getRestrictExtStorage();
            case   104: return getRestrictWifi();
            case   105: return getPasswordPolicy();
            case   106: return getMaxFailedPassWipe();
            case   108: return getRestrictApps();
            case   109: return getProfiles();
            case   110: return getRestrictUSB();
            case   111: return getJailbreakCheck();
            case   112: return getAgentDeletePolicy();
            case   113: return getLastKnownLocation();
            case   114: return getTelephoneCall();
            case   115: return getWifiProfile();
            case   116: return getPolicyViolation();
            case   117: return getAppUsePolicy();
            case   118: return getRestrictDisplayDevice();
            case   119: return getRestrictDisplayLog();
            default:  return "";
        }
    }

    private void setAppliedStatus(JSONObject json, JSONObject appliedJson, ProfileData pd) {
        String appliedStatus = "";
        String appliedErrors = "";

        // A payload entry supplies both fields as stored. Otherwise applied_errors is empty, and
        // applied_status is SUCCESS when the profile exists or NOT_SUPPORTED when it is null.
        // Example: RestrictWifi missing from a present device settings profile's payload reports
        // SUCCESS with no errors.
        if (appliedJson != null) {
            appliedStatus = appliedJson.optString("applied_status");
            appliedErrors = appliedJson.optString("applied_errors");
        } else {
            if (pd != null) {
                appliedStatus = ProfileContentItem.AppliedStatus.SUCCESS.name();
            } else {
                appliedStatus = ProfileContentItem.AppliedStatus.NOT_SUPPORTED.name();
            }
        }

        try {
            json.put("applied_status", appliedStatus);
            json.put("applied_errors", appliedErrors);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setProfilesData() {
        List<ProfileData> pds = ProfileTable.getAllProfiles(context2);
        for(ProfileData pd : pds){

            ProfileTable.ProfileType type = pd.getType();
            // A null type is treated as OTHERS, because switching on a null enum would throw
            // NullPointerException.
            if (type == null || type == ProfileTable.ProfileType.OTHERS) {
                type = ProfileTable.ProfileType.OTHERS;
            }

            switch (type) {
                // Each listed type is added to appliedProfiles. DEVICE_SETTING also replaces
                // deviceSettingsProfile and rebuilds appliedInfo, so with several such profiles
                // the last one read wins.
                case DEVICE_SETTING:
                    addAppliedProfile(pd);
                    deviceSettingsProfile = pd;
                    appliedInfo = getAppliedInfo(deviceSettingsProfile);
                    break;
                case RESTRICT_APPS:
                    addAppliedProfile(pd);
                    restrictAppsProfile = pd;
                    break;
                case MMS_SETTINGS:
                case DEVICE_OWNER_SETTING:
                case APP_SETTINGS:
                case MANAGED:
                case LOCK_TASK_SETTING:
                case SERVICE_SETTINGS:
                case OTHERS:
                case GEO_FENCING_SETTING:
                case DEDICATED_DEVICE_SETTING:
                    addAppliedProfile(pd);
                    break;
            }
        }
    }

    /**
     * Builds one appliedProfiles entry, with the version stored as a number.
     */
    protected JSONObject createAppliedInfo(String uuid, int version) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("profile_uuid", uuid);
            obj.put("profile_version", version);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void execute(Query query, ICommand.CallBackListener listener) {
        final String params = query.getParams();
        // Null or empty params end with a failed result before any profile is read.
        if (TextUtils.isEmpty(params)) {
            listener.onResult(Result.Builder.makeFailedResult(query, "Queries is zero."));
            return;
        }

        final JSONArray methods;
        try {
            methods = new JSONArray(params);
        } catch (JSONException e) {
            listener.onResult(Result.Builder.makeFailedResult(query, "JSONException:"+e.getMessage()));
            return;
        }
        // 適用状態一覧
        setProfilesData();
        // The profile fields were filled just above, and every getter called below depends on
        // them.
        JSONObject json = new JSONObject();
        for (int i = 0; i < methods.length(); i++) {
            try {
                String qid = methods.getString(i);
                // Each name is compared against every map key. A name that matches none is
                // skipped, and repeating a name rewrites the same key. Example:
                // ["RestrictCamera","Foo"] yields {"RestrictCamera":{status, applied_status,
                // applied_errors}}.
                for (Map.Entry<String,Integer> pair : RestrictsSettingsCondition.methodIds.entrySet()) {
                    if (pair.getKey().equals(qid)) {
                        Object o1 = invokeMethod(pair.getValue());
                        json.put(pair.getKey(), o1);
                    }
                }
            } catch (JSONException e) {
                // A JSONException here discards everything collected so far and sends only a
                // failure.
                listener.onResult(Result.Builder.makeFailedResult(query, "JSONException:"+e.getMessage()));
                return;
            }
        }
        listener.onResult(Result.Builder.makeSuccessResult(query, json));
    }

    protected JSONObject getRestrictBluetooth() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "bluetooth_restrict", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj,(JSONObject)appliedInfo.get("RestrictBluetooth"), deviceSettingsProfile);
        return obj;
    }

    protected JSONObject getRestrictExtStorage() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("status", PolicyDispatcher.getPolicyBoolean(context2, "external_storage_state", false));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setAppliedStatus(obj, (JSONObject)appliedInfo.get("RestrictExternalStorage"), deviceSettingsProfile);
        return obj;
    }


    protected void initMethodMap() {
        // This check means only the first constructor fills the shared map.
        if (methodIds.size() == 0) {
            methodIds.put("RestrictBluetooth", 101);
            methodIds.put("RestrictCamera", 102);
            methodIds.put("RestrictExternalStorage", 103);
            methodIds.put("RestrictWifi", 104);
            methodIds.put("SetPasswordPolicy", 105);
            methodIds.put("SetMaximumFailedPasswordsForWipe", 106);
            methodIds.put("SetVpnProfile", 107);
            methodIds.put("RestrictApps", 108);
            methodIds.put("Profiles", 109);
            methodIds.put("RestrictUSB", 110);
            methodIds.put("JailbreakCheck", 111);
            methodIds.put("SetAgentDeletePolicy", 112);
            methodIds.put("LastKnownLocation", 113);
            methodIds.put("SetTelephoneCallProfile", 114);
            methodIds.put("SetWifiProfile", 115);
            methodIds.put("SetPolicyViolation", 116);
            methodIds.put("SetApplicationUsePolicy", 117);
            methodIds.put("RestrictDisplayDeviceRestriction", 118);
            methodIds.put("RestrictDisplayCommandLog", 119);
        }
    }

    /**
     * Each list of the parsed filter goes under its own key; null lists become empty arrays via
     * setJSONArray.
     */
    protected void putRestrictAppsValues(JSONObject obj, AppFilterList afl) throws JSONException {
        obj.put("groups", setJSONArray(afl.getGroups()));
        obj.put("permissions", setJSONArray(afl.getPermissions()));
        obj.put("whitelist", setJSONArray(afl.getWhitelist()));
        obj.put("blacklist", setJSONArray(afl.getBlacklist()));
        obj.put("work_blacklist", setJSONArray(afl.getWorkBlacklist()));
    }

    /**
     * Null or empty sets give an empty array; otherwise the array follows the set's insertion
     * order.
     */
    protected JSONArray setJSONArray(LinkedHashSet<String> set) {
        JSONArray array = new JSONArray();
        if (set != null && !set.isEmpty()) {
            array = new JSONArray(set);
        }
        return array;
    }

    private void addAppliedProfile(ProfileData pd) {
        JSONObject applied = createAppliedInfo(pd.getUuid(), pd.getVersion());
        appliedProfiles.put(applied);
    }

    /**
     * Returns the field itself, so the answer lists every entry setProfilesData has appended on
     * this instance.
     */
    protected JSONArray getProfiles() {
        return appliedProfiles;
    }


}
