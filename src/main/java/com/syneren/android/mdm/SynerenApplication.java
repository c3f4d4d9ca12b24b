package com.syneren.android.mdm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.UserManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import com.syneren.android.mdm.receiver.ShutdownReceiver;
import com.syneren.android.mdm.service.ServiceLauncher;
import com.syneren.android.mdm.syneren.addplug.AddplugUtils;
import com.syneren.android.mdm.syneren.command.DeviceLock;
import com.syneren.android.mdm.syneren.command.DisableLostMode;
import com.syneren.android.mdm.syneren.command.EnableLostMode;
import com.syneren.android.mdm.syneren.command.EraseDevice;
import com.syneren.android.mdm.syneren.command.InstallCertificateForAnyConnect;
import com.syneren.android.mdm.syneren.command.InstalledApplicationList;
import com.syneren.android.mdm.syneren.command.IssueCertificateForAnyConnect;
import com.syneren.android.mdm.syneren.command.NotifyMessage;
import com.syneren.android.mdm.syneren.command.RestrictsSettingsCondition;
import com.syneren.android.mdm.syneren.command.SdCardWipe;
import com.syneren.android.mdm.syneren.command.UnblockUninstallApp;
import com.syneren.android.mdm.syneren.command.RemoveDevice;
import com.syneren.android.mdm.syneren.command.GrantAppAccessToCertificate;
import com.syneren.android.mdm.syneren.command.RevokeAppAccessFromCertificate;
import com.syneren.android.mdm.syneren.command.profile.InstallProfile;
import com.syneren.android.mdm.syneren.command.profile.RemoveProfile;
import com.syneren.android.mdm.syneren.command.profile.certificate.CertInstall;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.app.JailbreakCheck;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.app.SetAgentDeletePolicy;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.app.SetApplicationUsePolicy;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.app.SetPolicyViolation;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.bluetooth.RestrictBluetooth;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.camera.RestrictCamera;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.device.SetStorageEncryption;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.device.SetTelephoneCallProfile;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.display.RestrictDisplayCommandLog;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.display.RestrictDisplayDeviceRestriction;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.externalstorage.RestrictExternalStorage;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.location.LastKnownLocation;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.password.SetMaximumFailedPasswordsForWipe;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.tether.RestrictTethering;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.usb.RestrictUsb;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.wifi.RestrictWifi;
import com.syneren.android.mdm.syneren.command.profile.restrictapps.ConnectedApps;
import com.syneren.android.mdm.syneren.command.profile.restrictapps.PersonalPlayInstallableApps;
import com.syneren.android.mdm.syneren.command.profile.restrictapps.RestrictApps;
import com.syneren.android.mdm.syneren.command.profile.devicesetting.password.SetPasswordPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.app.SettingsApplicationPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.SimCardChangePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.ClipboardPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.LongSupportMessageSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkPasswordPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkApplicationUninstallPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkAccountModifyPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.AndroidBeamPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.BluetoothPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.CameraPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.DebuggingFeaturesPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.DeviceAttestationPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.SafetyNetAttestationPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.EmergencyPowerSaveModePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.FactoryResetPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.SynerenFactoryResetProtectionPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.JailbreakCheckSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.device.PhysicalExternalMediaPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.SafeBootPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.ScreenCapturePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.SystemUpdatePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.device.UsbConnectionPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.AlwaysOnVpnPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.DataRoamingPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.MobileNetworkPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.NetworkResetPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.SmsPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.OutgoingCallPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.connection.WifiConnectionPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.AppOperationLogSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.security.CredentialsPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.GooglePlayProtectPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.GooglePlayManagedAccountSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.security.EmergencyDevicePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.KeyguardSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.security.PasswordFailedPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.PasswordPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.RuntimePermissionPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.security.StorageEncryptionPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.app.ApplicationUninstallPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.app.ApplicationUsePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.app.UnknownSourcesInstallPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.user.AccountModifyPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.user.UserAddPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.user.UserRemovePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.agent.CommandLogDisplaySetting;
import com.syneren.android.mdm.syneren.command.profile.managed.agent.CommandPollingSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.agent.DeviceAdminRemovePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.agent.RestrictDisplaySetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.CrossProfileCopyAndPastePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkAccountModifyPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkAlwaysOnVpnPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkAndroidBeamPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkAppOperationLogSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkApplicationUninstallPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkCameraPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkCommandLogDisplaySetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkCredentialsPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkGooglePlayManagedAccountSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkGooglePlayProtectPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkKeyguardSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkMaximumTimeOffSetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkPasswordFailedPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkRestrictDisplaySetting;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkRuntimePermissionPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkScreenCapturePolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.work.WorkUnknownSourcesInstallPolicy;
import com.syneren.android.mdm.syneren.command.profile.managed.policytransparency.ShortSupportMessageSetting;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.util.Logger;
import geofence.GeofenceManager;

/**
 * Base application of the agent. onCreate publishes the instance and the static holder AppStatus,
 * then fills the AddplugUtils registry through the three register hooks, which the subclasses
 * extend. It also tracks the app's foreground activities, the resend timer of InfoSendService and
 * the geofence manager.
 */
public class SynerenApplication extends Application {

    /** Interval at which the resend timer starts InfoSendService again. */
    private static final long INFO_SEND_INTERVAL_MS = 60 * 1000L;

    public static SynerenApplication instance;

    /** Class names of this app's activities that are currently resumed. */
    private final Set<String> foregroundActivities = new HashSet<>();
    private WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
    private Timer infoSendTimer;
    private GeofenceManager geofenceManager;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppStatus.init(this);

        registerCommandClasses();
        registerProfileClasses();
        registerOtherProfileClasses();
    }

    /**
     * Registers the server commands handled by the base application.
     */
    protected void registerCommandClasses() {
        AddplugUtils.addplugCommandClass(
                "EraseDevice", R.string.Command_EraseDevice, EraseDevice.class);
        AddplugUtils.addplugCommandClass(
                "RemoveDevice", R.string.Command_RemoveDevice, RemoveDevice.class);
        AddplugUtils.addplugCommandClass(
                "DeviceLock", R.string.Command_DeviceLock, DeviceLock.class);
        AddplugUtils.addplugCommandClass(
                "EnableLostMode", R.string.Command_EnableLostMode, EnableLostMode.class);
        AddplugUtils.addplugCommandClass(
                "DisableLostMode", R.string.Command_DisableLostMode, DisableLostMode.class);
        AddplugUtils.addplugCommandClass(
                "SdCardWipe", R.string.Command_SdCardWipe, SdCardWipe.class);
        AddplugUtils.addplugCommandClass(
                "InstalledApplicationList", R.string.Command_InstalledApplicationList, InstalledApplicationList.class);
        AddplugUtils.addplugCommandClass(
                "RestrictsSettingsCondition", R.string.Command_RestrictsSettingsCondition, RestrictsSettingsCondition.class);
        AddplugUtils.addplugCommandClass(
                "UnblockUninstallApp", R.string.Command_UnblockUninstallApp, UnblockUninstallApp.class);
        AddplugUtils.addplugCommandClass(
                "InstallCertificateForAnyConnect", R.string.Command_InstallCertificateForAnyConnect, InstallCertificateForAnyConnect.class);
        AddplugUtils.addplugCommandClass(
                "IssueCertificateForAnyConnect", R.string.Command_IssueCertificateForAnyConnect, IssueCertificateForAnyConnect.class);
        // The three install request types share one handler; it reads the mdm type from the
        // request type and the profile type from the Command field.
        AddplugUtils.addplugCommandClass(
                "InstallProfile", R.string.Command_InstallProfile, InstallProfile.class);
        AddplugUtils.addplugCommandClass(
                "InstallDeviceProfile", R.string.Command_InstallDeviceProfile, InstallProfile.class);
        AddplugUtils.addplugCommandClass(
                "InstallAgentProfile", R.string.Command_InstallAgentProfile, InstallProfile.class);
        AddplugUtils.addplugCommandClass(
                "RemoveProfile", R.string.Command_RemoveProfile, RemoveProfile.class);
        AddplugUtils.addplugCommandClass(
                "GrantAppAccessToCertificate", R.string.Command_GrantAppAccessToCertificate, GrantAppAccessToCertificate.class);
        AddplugUtils.addplugCommandClass(
                "RevokeAppAccessFromCertificate", R.string.Command_RevokeAppAccessFromCertificate, RevokeAppAccessFromCertificate.class);
        AddplugUtils.addplugCommandClass(
                "NotifyMessage", R.string.Command_NotifyMessage, NotifyMessage.class);
        AddplugUtils.addplugCommandClass(
                "AppVersionUp", R.string.Command_AppVersionUp, com.syneren.android.mdm.syneren.command.mms.AppVersionUp.class);
        AddplugUtils.addplugCommandClass(
                "MmsInformation", R.string.Command_MmsInformation, com.syneren.android.mdm.syneren.command.mms.MmsInformation.class);
        AddplugUtils.addplugCommandClass(
                "VirusScan", R.string.Command_VirusScan, com.syneren.android.mdm.syneren.command.mms.VirusScan.class);
        AddplugUtils.addplugCommandClass(
                "VirusDefinitionUpdate", R.string.Command_VirusDefinitionUpdate, com.syneren.android.mdm.syneren.command.mms.VirusDefinitionUpdate.class);
        // Device-management plug run on Wi-Fi state changes and on each Ready.
        AddplugUtils.addplugDevManageClass("WifiOnOffControl", com.syneren.android.mdm.syneren.command.WifiOnOffControl.class);
    }

    /**
     * Registers the device-setting profile items handled by the base application.
     */
    protected void registerProfileClasses() {
        AddplugUtils.addplugProfileClass("SetPasswordPolicy", SetPasswordPolicy.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictDisplayCommandLog", RestrictDisplayCommandLog.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictDisplayDeviceRestriction", RestrictDisplayDeviceRestriction.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictCamera", RestrictCamera.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("SetStorageEncryption", SetStorageEncryption.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("SetMaximumFailedPasswordsForWipe", SetMaximumFailedPasswordsForWipe.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("SetTelephoneCallProfile", SetTelephoneCallProfile.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        // SynerenApplicationForAndroid5/6 register their own forms of the next six keys.
        AddplugUtils.addplugProfileClass("RestrictBluetooth", RestrictBluetooth.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictExternalStorage", RestrictExternalStorage.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictUsb", RestrictUsb.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictTethering", RestrictTethering.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("RestrictWifi", RestrictWifi.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("LastKnownLocation", LastKnownLocation.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        // Agent items; PolicyRemover counts the first four as the agent profile.
        AddplugUtils.addplugProfileClass("JailbreakCheck", JailbreakCheck.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("SetAgentDeletePolicy", SetAgentDeletePolicy.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("SetPolicyViolation", SetPolicyViolation.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
        AddplugUtils.addplugProfileClass("SetApplicationUsePolicy", SetApplicationUsePolicy.class, AddplugUtils.ExecuterType.PROFILE_DEVICE_SETTINGS);
    }

    /**
     * Registers the managed, restrict-apps and certificate profile items handled by the base
     * application.
     */
    protected void registerOtherProfileClasses() {
        AddplugUtils.addplugProfileClass("RestrictApps", RestrictApps.class, AddplugUtils.ExecuterType.PROFILE_RESTRICT_APPS);
        AddplugUtils.addplugProfileClass("ConnectedApps", ConnectedApps.class, AddplugUtils.ExecuterType.PROFILE_RESTRICT_APPS);
        AddplugUtils.addplugProfileClass("PersonalPlayInstallableApps", PersonalPlayInstallableApps.class, AddplugUtils.ExecuterType.PROFILE_RESTRICT_APPS);
        AddplugUtils.addplugProfileClass("CertInstall", CertInstall.class, AddplugUtils.ExecuterType.PROFILE_OTHER);
        AddplugUtils.addplugProfileClass("SettingsApplicationPolicy", SettingsApplicationPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("SimCardChangePolicy", SimCardChangePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("ClipboardPolicy", ClipboardPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("LongSupportMessageSetting", LongSupportMessageSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkPasswordPolicy", WorkPasswordPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkApplicationUninstallPolicy", WorkApplicationUninstallPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("NorleRiaModifyPolicy", WorkAccountModifyPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("AndroidBeamPolicy", AndroidBeamPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("BluetoothPolicy", BluetoothPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("CameraPolicy", CameraPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("DebuggingFeaturesPolicy", DebuggingFeaturesPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("DeviceAttestationPolicy", DeviceAttestationPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("SafetyNetAttestationPolicy", SafetyNetAttestationPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("EmergencyPowerSaveModePolicy", EmergencyPowerSaveModePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("FactoryResetPolicy", FactoryResetPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("SynerenFactoryResetProtectionPolicy", SynerenFactoryResetProtectionPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("JailbreakCheckSetting", JailbreakCheckSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("PhysicalExternalMediaPolicy", PhysicalExternalMediaPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("SafeBootPolicy", SafeBootPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("ScreenCapturePolicy", ScreenCapturePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("SystemUpdatePolicy", SystemUpdatePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("UsbConnectionPolicy", UsbConnectionPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("AlwaysOnVpnPolicy", AlwaysOnVpnPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("DataRoamingPolicy", DataRoamingPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("MobileNetworkPolicy", MobileNetworkPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("NetworkResetPolicy", NetworkResetPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("SmsPolicy", SmsPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("OutgoingCallPolicy", OutgoingCallPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WifiConnectionPolicy", WifiConnectionPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("AppOperationLogSetting", AppOperationLogSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("CredentialsPolicy", CredentialsPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("GooglePlayProtectPolicy", GooglePlayProtectPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("GooglePlayManagedAccountSetting", GooglePlayManagedAccountSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("EmergencyDevicePolicy", EmergencyDevicePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("KeyguardSetting", KeyguardSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("PasswordFailedPolicy", PasswordFailedPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("PasswordPolicy", PasswordPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("RuntimePermissionPolicy", RuntimePermissionPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("StorageEncryptionPolicy", StorageEncryptionPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("ApplicationUninstallPolicy", ApplicationUninstallPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("ApplicationUsePolicy", ApplicationUsePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("UnknownSourcesInstallPolicy", UnknownSourcesInstallPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("AccountModifyPolicy", AccountModifyPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("UserAddPolicy", UserAddPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("UserRemovePolicy", UserRemovePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("CommandLogDisplaySetting", CommandLogDisplaySetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("CommandPollingSetting", CommandPollingSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("DeviceAdminRemovePolicy", DeviceAdminRemovePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("RestrictDisplaySetting", RestrictDisplaySetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("CrossProfileCopyAndPastePolicy", CrossProfileCopyAndPastePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("NorleRiaModifyPolicy", WorkAccountModifyPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkAlwaysOnVpnPolicy", WorkAlwaysOnVpnPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkAndroidBeamPolicy", WorkAndroidBeamPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkAppOperationLogSetting", WorkAppOperationLogSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkApplicationUninstallPolicy", WorkApplicationUninstallPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkCameraPolicy", WorkCameraPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkCommandLogDisplaySetting", WorkCommandLogDisplaySetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkCredentialsPolicy", WorkCredentialsPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkGooglePlayManagedAccountSetting", WorkGooglePlayManagedAccountSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkGooglePlayProtectPolicy", WorkGooglePlayProtectPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkKeyguardSetting", WorkKeyguardSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkMaximumTimeOffSetting", WorkMaximumTimeOffSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkPasswordFailedPolicy", WorkPasswordFailedPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkRestrictDisplaySetting", WorkRestrictDisplaySetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkRuntimePermissionPolicy", WorkRuntimePermissionPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkScreenCapturePolicy", WorkScreenCapturePolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("WorkUnknownSourcesInstallPolicy", WorkUnknownSourcesInstallPolicy.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        AddplugUtils.addplugProfileClass("ShortSupportMessageSetting", ShortSupportMessageSetting.class, AddplugUtils.ExecuterType.PROFILE_MANAGED);
        // Anti-malware items (InstallAndroidMmsProfile; the command name gives the MMS type).
        AddplugUtils.addplugProfileClass("SetActivateData", com.syneren.android.mdm.syneren.command.profile.mms.SetActivateData.class, AddplugUtils.ExecuterType.PROFILE_OTHER);
        AddplugUtils.addplugProfileClass("SetAppDownload", com.syneren.android.mdm.syneren.command.profile.mms.SetAppDownload.class, AddplugUtils.ExecuterType.PROFILE_OTHER);
        AddplugUtils.addplugProfileClass("SetDefinitionAutoUpdate", com.syneren.android.mdm.syneren.command.profile.mms.SetDefinitionAutoUpdate.class, AddplugUtils.ExecuterType.PROFILE_OTHER);
        AddplugUtils.addplugProfileClass("SetRealtimeScan", com.syneren.android.mdm.syneren.command.profile.mms.SetRealtimeScan.class, AddplugUtils.ExecuterType.PROFILE_OTHER);
        AddplugUtils.addplugProfileClass("SetScheduleScan", com.syneren.android.mdm.syneren.command.profile.mms.SetScheduleScan.class, AddplugUtils.ExecuterType.PROFILE_OTHER);
    }

    /**
     * Records whether the given activity is in the foreground. Activities call this from onResume
     * (true) and onPause (false).
     */
    public void setForegroundActivity(boolean foreground, Activity activity) {
        String className = activity.getClass().getName();
        synchronized (foregroundActivities) {
            if (foreground) {
                foregroundActivities.add(className);
                foregroundActivity = new WeakReference<>(activity);
            } else {
                foregroundActivities.remove(className);
                if (foregroundActivity.get() == activity) {
                    foregroundActivity = new WeakReference<>(null);
                }
            }
        }
    }

    private boolean isActivityShowing(String className) {
        synchronized (foregroundActivities) {
            return foregroundActivities.contains(className);
        }
    }

    /**
     * Starts InfoSendService again every INFO_SEND_INTERVAL_MS until stopTimer is called. A timer
     * that is already running is kept.
     */
    public synchronized void startTimer(Context context) {
        if (infoSendTimer != null) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        infoSendTimer = new Timer("InfoSendTimer", true);
        infoSendTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                ServiceLauncher.startInfoSendService(appContext);
            }
        }, INFO_SEND_INTERVAL_MS, INFO_SEND_INTERVAL_MS);
        Logger.debug("InfoSend timer started.");
    }

    public synchronized void stopTimer(Context context) {
        if (infoSendTimer != null) {
            infoSendTimer.cancel();
            infoSendTimer = null;
            Logger.debug("InfoSend timer stopped.");
        }
    }

    /**
     * Shows a received notify message in a dialog over the foreground activity. A null or empty
     * message, or no activity in the foreground, shows nothing.
     */
    public void showNotificationDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Activity activity = foregroundActivity.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The geofence manager, created on first use from the stored geofence profile.
     */
    public synchronized GeofenceManager getGeoFence() {
        if (geofenceManager == null) {
            geofenceManager = new GeofenceManager(this, "");
        }
        return geofenceManager;
    }

    /**
     * Static access to the application context and the state the application keeps.
     */
    public static class AppStatus {
        private static Context appContext;
        private static Handler mainHandler;
        private static Toast currentToast;
        private static int setupStep = 0;
        private static ShutdownReceiver shutdownReceiver;

        static void init(Context context) {
            appContext = context.getApplicationContext();
            mainHandler = new Handler(Looper.getMainLooper());
        }

        public static Context getAppContext() {
            return appContext;
        }

        public static String getPackageName2() {
            return appContext.getPackageName();
        }

        public static DevicePolicyManager getDevicePolicyManager(Context context) {
            return (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }

        public static ActivityManager getActivityManager(Context context) {
            return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }

        public static AccessibilityManager getAccessibilityManager(Context context) {
            return (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }

        public static TelephonyManager getTelephonyManager(Context context) {
            return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }

        public static PowerManager getPowerManager(Context context) {
            return (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }

        public static boolean isDeviceInteractive() {
            return getPowerManager(appContext).isInteractive();
        }

        /**
         * True while the user's credential-encrypted storage is still locked (direct boot).
         */
        public static boolean isUserLocked() {
            UserManager userManager = (UserManager) appContext.getSystemService(Context.USER_SERVICE);
            return !userManager.isUserUnlocked();
        }

        public static boolean checkPermission(String permission) {
            return appContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        }

        /**
         * True while the activity with this class name is resumed.
         */
        public static boolean isActivityShowing(String className) {
            return instance != null && instance.isActivityShowing(className);
        }

        /**
         * The SetupStep ordinal of the forced setup step being shown, 0 (NONE) when there is none.
         */
        public static int getSetupStep() {
            return setupStep;
        }

        public static void setSetupStep(int step) {
            setupStep = step;
        }

        /**
         * Shows a toast on the main thread, replacing the one shown before. longDuration selects
         * Toast.LENGTH_LONG.
         */
        public static void showToast(final String message, final boolean longDuration) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelToastNow();
                    currentToast = Toast.makeText(appContext, message,
                            longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                    currentToast.show();
                }
            });
        }

        /**
         * Cancels the shown toast. Must run on the main thread.
         */
        public static void cancelToastNow() {
            if (currentToast != null) {
                currentToast.cancel();
                currentToast = null;
            }
        }

        /**
         * Cancels the shown toast from any thread.
         */
        public static void cancelToastOnUi() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    cancelToastNow();
                }
            });
        }

        public static GeofenceManager getGeoFence() {
            return instance.getGeoFence();
        }

        /**
         * Wipes the device once the grace time of a received EraseDevice command is over.
         */
        public static void wipeDeviceOverGracetime() {
            EraseDevice.wipeDeviceFromOverGracetime(appContext);
        }

        /**
         * Registers the receiver that records a device shutdown. Later calls do nothing.
         */
        public static synchronized void startShutdownReceiver() {
            if (shutdownReceiver != null) {
                return;
            }
            shutdownReceiver = new ShutdownReceiver();
            appContext.registerReceiver(shutdownReceiver,
                    new IntentFilter(android.content.Intent.ACTION_SHUTDOWN));
        }
    }
}
