/*
 * Installs a profile sent by the server. The command name sets the profile type, and device state
 * (device admin, device owner, managed profile, kiosk mode, Play services) is checked against that
 * type. Then either every content item runs through a ProfileExecuter, or every item is marked
 * failed with one message. An UnprocessedProfileTable record brackets the run, and when all items
 * succeed profileUpdate stores the profile in ProfileTable. The callback then gets a success or
 * failure result keyed by profile UUID and version, an update is broadcast, and
 * ProfileStateTracker is refreshed, even when an exception escapes.
 */
package com.syneren.android.mdm.syneren.command.profile;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils;
import com.syneren.android.mdm.syneren.addplug.ICommand;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.addplug.ProfileExecuter;
import com.syneren.android.mdm.syneren.addplug.Query;
import com.syneren.android.mdm.syneren.addplug.Result;
import com.syneren.android.mdm.syneren.command.BaseCommand;
import com.syneren.android.mdm.model.ProfileTable;
import com.syneren.android.mdm.model.UnprocessedProfileTable;

import app.config.ProfileData;

import java.util.List;

import kiosk.KioskController;

import app.util.AppUtil;
import app.util.DeviceOwnerUtil;
import app.util.DevicePolicyUtil;
import app.util.BluetoothAndAdminPolicies;
import util.EnvironmentCallback;
import app.util.Logger;
import app.util.PolicyRemover;
import app.util.PrefsHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class InstallProfile extends BaseCommand {

    /**
     * These three names are compared with the query's request type, not its command, in
     * profileUpdate and getMdmType.
     */
    protected final String commandName = "InstallProfile";
    protected final String deviceCommandName = "InstallDeviceProfile";
    protected final String agentCommandName = "InstallAgentProfile";

    public InstallProfile(Context c) {
        super(c);
    }

    /**
     * Stores the installed profile after clearing what it replaces. When mdmType is 1, stored rows
     * of the same type are deleted for the listed types, so only the new one remains.
     * RESTRICT_APPS rows are deleted whatever mdmType is. For DEVICE_SETTING with mdmType 2,
     * policies are removed through PolicyRemover as DEVICE or AGENT depending on commandName, and
     * any other commandName removes nothing.
     */
    protected void profileUpdate(ProfileData data,
                                 ProfileTable.ProfileType type,
                                 int mdmType,
                                 String commandName) {
        if (mdmType == 1 &&
                (type == ProfileTable.ProfileType.DEVICE_SETTING ||
                 type == ProfileTable.ProfileType.DEVICE_OWNER_SETTING ||
                 type == ProfileTable.ProfileType.MANAGED ||
                 type == ProfileTable.ProfileType.DEDICATED_DEVICE_SETTING ||
                 type == ProfileTable.ProfileType.LOCK_TASK_SETTING ||
                 type == ProfileTable.ProfileType.GEO_FENCING_SETTING)) {
            ProfileTable.deleteByType(context, type);
        }

        if (type == ProfileTable.ProfileType.DEVICE_SETTING &&
                mdmType == 2) {
            if (commandName.equals(deviceCommandName)) {
                PolicyRemover policyRemover = new PolicyRemover(context);
                policyRemover.removeProfile(PolicyRemover.ProfileType.DEVICE);
            } else if (commandName.equals(agentCommandName)) {
                PolicyRemover policyRemover = new PolicyRemover(context);
                policyRemover.removeProfile(PolicyRemover.ProfileType.AGENT);
            }
        }

        if (type == ProfileTable.ProfileType.RESTRICT_APPS) {
            ProfileTable.deleteByType(context, type);
        }


        ProfileTable.saveProfile(context, data, type);
    }

    /**
     * Hook for subclasses that runs once all content items have succeeded; here it only stores the
     * profile.
     */
    protected void successApiResponse(ProfileData data,
                                      ProfileTable.ProfileType type,
                                      int mdmType,
                                      final String commandName) {
        profileUpdate(data, type, mdmType, commandName);
    }

    /**
     * Logs str in slices of at most 2048 characters. For length 5000 it logs 0–2048, then
     * 2048–4096, then 4096–5000, because at i=4096 the end 6144 passes the length and next becomes
     * 904. An empty string logs nothing.
     */
    public static void dumpStr(String str) {
        int i = 0;
        int len = str.length();
        while (i < len) {
            int next = 2048;
            if (i + next >= len)
                next = len - i;
            next += i;
            Logger.debug(str.substring(i, next));
            i = next;
        }
    }


    @Override
    public void execute(Query query, final ICommand.CallBackListener callback) {
        ProfileData data = ProfileData.fromQuery(query);
        String command = query.getCommand();
        executeProfile(query, callback, data, command);
    }
    /**
     * True for the two types that take part in the mode checks against ProfileStateTracker.
     */
    private boolean checkLegacyType(ProfileTable.ProfileType profileType) {
        return
                profileType == ProfileTable.ProfileType.DEVICE_SETTING ||
                        profileType == ProfileTable.ProfileType.DEVICE_OWNER_SETTING;
    }

    private void executeProfile(Query query,
                                final ICommand.CallBackListener callback,
                                ProfileData data,
                                final String command) {
        try {
            // Unknown or empty commands give OTHERS and fall to the default branch below.
            ProfileTable.ProfileType type = getAdvancedProfileType(command);
            String errorMessage = "";
            // Stays -1 for types that set no mode, such as APP_SETTINGS or VPN_SETTINGS, so
            // profileUpdate then deletes nothing except RESTRICT_APPS rows.
            int mdmType = -1;
            // All device state is read once up front, so every branch checks the same snapshot.
            boolean isPlayServices = AppUtil.isPlayServicesAvailable(context);
            boolean isDeviceAdminActive = DevicePolicyUtil.isAdminActive2(context);
            boolean hasDisableWifiPermission = BluetoothAndAdminPolicies.hasDisableWifiPermission(context);
            boolean isDeviceOwnerApp = DeviceOwnerUtil.isDeviceOwnerApp2(context);
            boolean isProfileOwnerOn = DeviceOwnerUtil.isManagedProfile(context);
            boolean kioskMode = KioskController.isDedicatedDevice(context);
            switch (type) {
                case MANAGED:
                    mdmType = 1;
                    // The checks run in order and only the first failing one sets the message. On
                    // success, the earlier standard and device-owner profiles are reset and
                    // deleted, since the managed profile takes their place.
                    if (!isDeviceAdminActive) {
                        errorMessage = "invalid device admin settings";
                    } else if (data.isXperia() && !hasDisableWifiPermission) {
                        errorMessage = "it is not an xperia device";
                    } else if (data.isDeviceOwner() && !isDeviceOwnerApp) {
                        errorMessage = "invalid device owner settings";
                    } else if (data.isNoGooglePlay() && isPlayServices) {
                        errorMessage = "it is not no google play device";
                    } else {
                        removeOldProfileData(ProfileTable.ProfileType.DEVICE_SETTING);
                        removeOldProfileData(ProfileTable.ProfileType.DEVICE_OWNER_SETTING);
                    }
                    break;
                case SERVICE_SETTINGS:
                    if (!isDeviceAdminActive) {
                        errorMessage = "invalid device admin settings";
                    } else if (!isDeviceOwnerApp) {
                        errorMessage = "invalid device owner settings";
                    }
                    // Runs only when the device checks passed. The stored service profile's items
                    // are reset before the new one runs, but only if its UUID matches the incoming
                    // one; a reset failure is logged and the install goes on.
                    if (TextUtils.isEmpty(errorMessage)) {
                        ProfileData oldProfile = ProfileTable.getProfileByType(
                                context,
                                ProfileTable.ProfileType.SERVICE_SETTINGS.getStoreValue()
                        );
                        if (oldProfile != null) {
                            ProfileExecuter oldExecuter = new ProfileExecuter(context, oldProfile);
                            for (ProfileContentItem oldContentItem : oldProfile.getContents()) {
                                if (data.getUuid().equals(oldProfile.getUuid())) {
                                    try {
                                        oldExecuter.reset(oldContentItem.getType());
                                    } catch (Exception e) {
                                        Logger.error("migration error");
                                    }
                                }
                            }
                        }
                    }
                    break;
                case GEO_FENCING_SETTING:
                    mdmType = 1;
                    if (!isDeviceAdminActive) {
                        errorMessage = "invalid device admin settings";
                    } else if (!isDeviceOwnerApp && !isProfileOwnerOn) {
                        errorMessage = "invalid device owner or profile owner settings";
                    }
                    break;
                case DEDICATED_DEVICE_SETTING:
                case LOCK_TASK_SETTING:
                    mdmType = 1;
                    if (!isDeviceAdminActive) {
                        errorMessage = "invalid device admin settings";
                    } else if (!isDeviceOwnerApp) {
                        errorMessage = "invalid device owner settings";
                    } else if (type == ProfileTable.ProfileType.DEDICATED_DEVICE_SETTING && !kioskMode) {
                        errorMessage = "invalid dedicated device setting";
                    } else if (type == ProfileTable.ProfileType.LOCK_TASK_SETTING && kioskMode) {
                        errorMessage = "invalid lock task settings";
                    }
                    break;
                case MMS_SETTINGS:
                    // The command name alone decides the anti-malware type; its items have no
                    // executer type of their own.
                    break;
                default:
                    // Command types without their own case, including the standard and
                    // device-owner commands, are worked out again from the content items, so the
                    // type used below can differ from the command's. For DEVICE_SETTING the mode
                    // number comes from the request type and may wipe older standard profiles.
                    // Both legacy types are refused while a managed profile is in force.
                    type = getProfileType(data);
                    if (checkLegacyType(type)) {
                        if (type == ProfileTable.ProfileType.DEVICE_SETTING) {
                            mdmType = migrationMDMtoZeroPlus(query.getRequestType());
                            if (ProfileStateTracker.isManaged(context)) {
                                errorMessage = "profile installed error. because managed profile installed";
                            } else if (!isPlayServices) {
                                errorMessage = "profile installed error. profile installed error. because device used is not google play support";
                            }
                        } else if (type == ProfileTable.ProfileType.DEVICE_OWNER_SETTING) {
                            mdmType = 1;
                            if (ProfileStateTracker.isManaged(context)) {
                                errorMessage = "profile installed error. because managed profile installed";
                            }
                        }
                    }
                    break;
            }
            // The mode is recorded by command name before any item runs, so it is set even if some
            // items later fail.
            if (TextUtils.isEmpty(errorMessage)) {
                switch (command) {
                    case "InstallAndroidManageProfile":
                        ProfileStateTracker.updateState(context, ProfileStateTracker.ProfileMode.MANAGED);
                        break;
                    case "InstallAndroidDeviceOwnerSettingProfile":
                        ProfileStateTracker.updateState(context, ProfileStateTracker.ProfileMode.DEVICE_OWNER);
                        break;
                    case "InstallAndroidStandardProfile":
                        ProfileStateTracker.updateState(context, ProfileStateTracker.ProfileMode.DEVICE_SETTING);
                        break;
                }
                // The unprocessed record is written before any item runs and deleted only after
                // the run, so an exception or the debug skip below leaves it stored.
                UnprocessedProfileTable.saveUnprocessedProfile(context, data, type);
                // Debug switch: it is cleared so only the next install is skipped, and the
                // exception leaves through the catch below with the unprocessed record still
                // saved.
                if (EnvironmentCallback.skipProfileApply) {
                    Logger.debug("Profile apply skip. Profile:" + data.getName());
                    EnvironmentCallback.skipProfileApply = false;
                    throw new IllegalArgumentException("DEBUG:プロファイル未処理");
                }
                ProfileExecuter executer = new ProfileExecuter(context, data);
                // Items run in content order, and their outcomes are read back through
                // isAllSucceeded and each item's status below.
                for (ProfileContentItem contentItem : data.getContents()) {
                    dumpStr(contentItem.toString());
                    executer.exec(contentItem);
                }
            } else {
                // A failed device check runs no item and gives every item the same message, so the
                // result lists one failure per item.
                for (ProfileContentItem contentItem : data.getContents()) {
                    ProfileStatusUpdater.failWithMessage(contentItem, errorMessage);
                }
            }
            // Deleted on both paths, including the failure path where no unprocessed record was
            // written.
            UnprocessedProfileTable.deleteByUuidAndVersion(
                    context,
                    data.getUuid(),
                    data.getVersion()
            );
            String errorMessages = null;
            if (data.isAllSucceeded()) {
                // The request type, not the command, goes to profileUpdate as its commandName.
                successApiResponse(data, type, mdmType, query.getRequestType());
                ProfileStateTracker.installProfile(context, command);
            } else {
                // Builds the failure text as a JSON array with one object per item, holding its
                // type, status and msg.
                JSONStringer json = new JSONStringer();
                try {
                    json.array();
                    for (ProfileContentItem contentItem : data.getContents()) {
                        json.object();
                        json.key("type").value(contentItem.getType())
                                .key("status").value(contentItem.getStatus())
                                .key("msg").value(contentItem.getErrorMsg());
                        json.endObject();
                    }
                    json.endArray();
                    errorMessages = json.toString();
                    Logger.warn("failed InstallProfile.");
                    dumpStr(errorMessages);
                } catch (JSONException e) {
                    Logger.errorWithCause("parse json ex", e);
                }
            }
            // Both results carry the profile UUID and version so the caller can match the reply to
            // the profile it sent.
            JSONObject json = new JSONObject();
            try {
                json.put("profile_uuid", data.getUuid());
                json.put("profile_version", data.getVersion());
            } catch (JSONException e) {
            }
            if (data.isAllSucceeded()) {
                callback.onResult(Result.Builder.makeSuccessResult(query, json));
            } else {
                // On failure errorMessages holds the JSON array text, or null if building it
                // threw.
                Result result = Result.Builder.makeFailedResult(query, errorMessages);
                result.setValue(json);
                callback.onResult(result);
            }
            // Service profiles set UPDATE_SERVICE_SETTINGS; every other type sets
            // UpdateDeviceSettings.
            Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
            if (type == ProfileTable.ProfileType.SERVICE_SETTINGS) {
                intent.putExtra("UPDATE_SERVICE_SETTINGS", true);
            } else {
                intent.putExtra("UpdateDeviceSettings", true);
            }
            context.sendBroadcast(intent);
            // Set after every install that returns normally, whether it succeeded or failed.
            PrefsHelper.putBoolean(context, "require_restart_service", true);
            ProfileStateTracker.refreshState(context);
        }
        catch (Exception e) {
            ProfileStateTracker.refreshState(context);
            throw e;
        }
    }

    /**
     * Maps the request type to a mode number: commandName gives 1, the device or agent names give
     * 2, and anything else gives -1.
     */
    private int getMdmType(String commandType) {
        if (commandType.equals(commandName)) {
            return 1;
        } else if (commandType.equals(deviceCommandName) ||
                commandType.equals(agentCommandName)) {
            return 2;
        }
        return -1;
    }

    /**
     * Stores the mode number for the request type. If a different number was stored before, older
     * standard profiles are first reset and deleted. For stored 1 and request
     * InstallDeviceProfile, newMDMType is 2, so old DEVICE_SETTING profiles are removed and 2 is
     * stored. With nothing stored (-1), nothing is removed.
     */
    private int migrationMDMtoZeroPlus(String commandType) {
        int oldMDMType = PrefsHelper.getInt(context, "mdm_type", -1);
        int newMDMType = getMdmType(commandType);
        if (oldMDMType != -1 && newMDMType != oldMDMType) {
            removeOldProfileData(ProfileTable.ProfileType.DEVICE_SETTING);
        }
        PrefsHelper.putInt(context, "mdm_type", newMDMType);
        return newMDMType;
    }

    /**
     * Resets each content item of every stored profile of the given type, then deletes that
     * profile's row. A failing reset is logged and skips that profile's remaining resets, but the
     * row is still deleted when the UUID is non-empty.
     */
    private void removeOldProfileData(ProfileTable.ProfileType type) {
        List<ProfileData> profiles = ProfileTable.getAllProfiles(context);
        for (ProfileData profile : profiles) {
            if (profile.getType() == type) {
                String uuid = profile.getUuid();
                int version = profile.getVersion();
                try {
                    ProfileExecuter oldExecuter = new ProfileExecuter(context, profile);
                    for (ProfileContentItem oldContentItem : profile.getContents()) {
                        oldExecuter.reset(oldContentItem.getType());
                    }
                } catch (RuntimeException e) {
                    Logger.error(e.getMessage());
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
                if (!TextUtils.isEmpty(uuid)) {
                    ProfileTable.deleteByUuidAndVersion(
                            context,
                            uuid,
                            version
                    );
                }
            }
        }
    }

    /**
     * Maps the install command name to a profile type; names not listed, and an empty name, give
     * OTHERS.
     */
    protected ProfileTable.ProfileType getAdvancedProfileType(String commandName) {
        ProfileTable.ProfileType type = ProfileTable.ProfileType.OTHERS;
        if (TextUtils.isEmpty(commandName))
            return type;
        switch (commandName) {
            case "InstallAndroidManageProfile":
                return ProfileTable.ProfileType.MANAGED;
            case "InstallAndroidAppSettingProfile":
                return ProfileTable.ProfileType.APP_SETTINGS;
            case "InstallAndroidLimitProfile":
                return ProfileTable.ProfileType.RESTRICT_APPS;
            case "InstallAndroidVpnProfile":
                return ProfileTable.ProfileType.VPN_SETTINGS;
            case "InstallAndroidServiceProfile":
                return ProfileTable.ProfileType.SERVICE_SETTINGS;
            case "InstallAndroidDedicatedDeviceProfile":
                return ProfileTable.ProfileType.DEDICATED_DEVICE_SETTING;
            case "InstallAndroidLockTaskProfile":
                return ProfileTable.ProfileType.LOCK_TASK_SETTING;
            case "InstallAndroidDeviceOwnerSettingProfile":
                return ProfileTable.ProfileType.DEVICE_OWNER_SETTING;
            case "InstallAndroidGeofencingProfile":
                return ProfileTable.ProfileType.GEO_FENCING_SETTING;
            case "InstallAndroidMmsProfile":
                return ProfileTable.ProfileType.MMS_SETTINGS;
            case "InstallAndroidStandardProfile":
                return ProfileTable.ProfileType.DEVICE_SETTING;
        }
        return type;
    }

    /**
     * Takes the first content item whose non-empty type has a registered profile executer and maps
     * that executer's type; later items are not examined. No match, or an executer type not listed
     * here, gives OTHERS.
     */
    protected ProfileTable.ProfileType getProfileType(ProfileData profileData) {
        ProfileTable.ProfileType profileType = ProfileTable.ProfileType.OTHERS;
        AddplugUtils.ExecuterType executerType = null;
        for (ProfileContentItem contentItem : profileData.getContents()) {
            String type = contentItem.getType();
            if (TextUtils.isEmpty(type))
                continue;
            AddplugUtils.PlugContainer container = AddplugUtils.getExecuter(AddplugUtils.PlugType.PROFILE, type);
            if (container != null) {
                executerType = container.getExecuterType();
                break;
            }
        }
        if (executerType == null) {
            return profileType;
        }

        switch (executerType) {
            case PROFILE_APP_SETTINGS:
                profileType = ProfileTable.ProfileType.APP_SETTINGS;
                break;
            case PROFILE_RESTRICT_APPS:
                profileType = ProfileTable.ProfileType.RESTRICT_APPS;
                break;
            case PROFILE_VPN_SETTINGS:
                profileType = ProfileTable.ProfileType.VPN_SETTINGS;
                break;
            case PROFILE_DEVICE_SETTINGS:
                profileType = ProfileTable.ProfileType.DEVICE_SETTING;
                break;
            case PROFILE_DEVICE_OWNER_SETTINGS:
                profileType = ProfileTable.ProfileType.DEVICE_OWNER_SETTING;
                break;
        }
        return profileType;
    }

}
