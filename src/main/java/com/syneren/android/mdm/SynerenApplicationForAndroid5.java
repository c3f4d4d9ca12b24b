/*
 * Extends the base application with more command and profile registrations and startup steps. Each
 * register method calls its super method first and then adds entries through AddplugUtils, so
 * these entries follow the base ones. Commands are registered by name, string resource and class.
 * Profiles are registered by key, class and an ExecuterType group. onCreate runs the base startup
 * first, then the device owner setup unless the user is locked, and then starts the
 * setup-completed service.
 */
package com.syneren.android.mdm;

import com.syneren.android.mdm.syneren.addplug.AddplugUtils;
import com.syneren.android.mdm.syneren.command.DeviceManaged;
import com.syneren.android.mdm.syneren.command.DisableLocalLock;
import com.syneren.android.mdm.syneren.command.NotifyWorkSmartChanged;
import com.syneren.android.mdm.syneren.command.NotifyWorkSmartUsageRequestStatus;
import com.syneren.android.mdm.syneren.command.profile.appsetting.SetAppSettingProfile;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowAddUser;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowConfigMobileNetworks;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowDataRoaming;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowDebuggingFeatures;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowFactoryReset;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowInstallUnknownSources;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowModifyAccounts;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowRemoveUser;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowSms;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.restriction.DisallowUninstallApps;
import com.syneren.android.mdm.syneren.command.profile.deviceowner.screen.SetScreenCaptureDisabled;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.bluetooth.RestrictBluetoothFromAndroid5;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.device.SetLocalLockPolicy;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.externalstorage.RestrictExternalStorageFromAndroid5;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.tether.RestrictTetheringFromAndroid5;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.usb.RestrictUsbFromAndroid5;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.wifi.RestrictWifiFromAndroid5;
import com.syneren.android.mdm.service.ServiceLauncher;

import app.util.DeviceOwnerUtil;

/**
 * Adds this class's command and profile registrations on top of the base set.
 * SynerenApplicationForAndroid6 extends this class and registers more after it.
 */
public class SynerenApplicationForAndroid5 extends SynerenApplication {
    @Override
    protected void registerCommandClasses() {
        // Base commands are registered before these four. Each call pairs a command name with a
        // string resource and the class that handles that command.
        super.registerCommandClasses();
        AddplugUtils.addplugCommandClass(
                "DeviceManaged", R.string.Command_DeviceManaged, DeviceManaged.class);
        AddplugUtils.addplugCommandClass(
                "NotifyWorkSmartChanged", R.string.Command_NotifyWorkSmartChanged, NotifyWorkSmartChanged.class);
        AddplugUtils.addplugCommandClass(
                "NotifyWorkSmartUsageRequestStatus", R.string.Command_NotifyWorkSmartUsageRequestStatus, NotifyWorkSmartUsageRequestStatus.class);
        AddplugUtils.addplugCommandClass(
                "DisableLocalLock", R.string.Command_DisableLocalLock, DisableLocalLock.class);
    }

    @Override
    protected void registerProfileClasses() {
        // Called first so these entries follow the base registrations. The ExecuterType argument
        // puts each profile in either the device-settings or the device-owner-settings group.
        // SynerenApplicationForAndroid6 registers "RestrictTethering" and "disallow_data_roaming"
        // again after this method returns, so those keys are last registered there.
        super.registerProfileClasses();
        // The five Restrict keys here are registered with Android 5 variant classes. Of these
        // keys, only RestrictTethering is registered again by the Android 6 subclass.
        AddplugUtils.addplugProfileClass("RestrictBluetooth",RestrictBluetoothFromAndroid5.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictExternalStorage",RestrictExternalStorageFromAndroid5.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictUsb",RestrictUsbFromAndroid5.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictTethering",RestrictTetheringFromAndroid5.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictWifi",RestrictWifiFromAndroid5.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        // From here on, the keys are snake_case and go to the device-owner group. The exception is
        // SetLocalLockPolicy below, which goes to the device-settings group.
        AddplugUtils.addplugProfileClass("disallow_add_user",DisallowAddUser.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_debugging_features",DisallowDebuggingFeatures.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_factory_reset",DisallowFactoryReset.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_install_unknown_sources",DisallowInstallUnknownSources.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_modify_accounts",DisallowModifyAccounts.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_remove_user",DisallowRemoveUser.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_sms",DisallowSms.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_uninstall_apps",DisallowUninstallApps.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        AddplugUtils.addplugProfileClass("screen_capture_disabled",SetScreenCaptureDisabled.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        // This entry sits among the device-owner entries but is put in the device-settings group.
        AddplugUtils.addplugProfileClass("SetLocalLockPolicy",SetLocalLockPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("disallow_config_mobile_networks", DisallowConfigMobileNetworks.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
        // This key is registered again after this method returns, with a class specific to Android
        // 6.
        AddplugUtils.addplugProfileClass("disallow_data_roaming", DisallowDataRoaming.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_OWNER_SETTINGS);
    }

    @Override
    protected void registerOtherProfileClasses() {
        // Base entries are added first. SetAppSettingProfile goes in the app-settings group, and
        // the Android 6 subclass registers the same key with its own class after this method
        // returns.
        super.registerOtherProfileClasses();
        AddplugUtils.addplugProfileClass("SetAppSettingProfile", SetAppSettingProfile.class, AddplugUtils.ExecuterType.PROFILE_APP_SETTINGS);
    }

    @Override
    public void onCreate() {
        // The base startup runs before either step below.
        super.onCreate();
        // The DPC support setup is skipped while AppStatus reports the user as locked. The
        // setup-completed service below is started in either case.
        if (!SynerenApplication.AppStatus.isUserLocked()) {
            DeviceOwnerUtil.runDpcSupportSetup(this);
        }
        ServiceLauncher.startSetupCompletedService(this);
    }
}
