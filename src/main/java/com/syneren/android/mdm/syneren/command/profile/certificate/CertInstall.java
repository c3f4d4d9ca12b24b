/*
 * Installs and removes a client certificate described by a profile item's JSON. Without the
 * enterprise API, install only stores a certificate record and keeps the profile uuid under
 * notify_cert_uuid. With it, the certificate is installed through CertificatePolicy and, when
 * available, the control service; it is then recorded, mirrored into preferences and announced
 * with an UPDATE_INFO broadcast. Wi-Fi settings whose client CA shares the certificate's common
 * name are then applied again. reset uninstalls, deletes the profile's records and picks a new
 * silent alias from the certificates left.
 */
package com.syneren.android.mdm.syneren.command.profile.certificate;

import app.clipboard.ClipboardHelper;
import app.config.CredentialData;
import app.config.ProfileData;
import app.config.WifiConfig;
import com.syneren.android.mdm.control.ControlServiceClient;
import app.policy.CertificatePolicy;
import app.policy.PasswordResetManager;
import app.prefs.CertificateDao;
import app.prefs.CommandLog;
import com.syneren.android.mdm.control.ServiceConnector;
import app.util.BundleJson;
import app.util.CertificateUtils;
import app.util.DeviceCapabilities;
import app.util.DeviceOwnerUtil;
import app.util.Logger;
import app.util.PrefsHelper;
import app.wifi.WifiConfigurator;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiEnterpriseConfig;
import android.text.TextUtils;
import android.util.Base64;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.R;
import com.syneren.android.mdm.syneren.addplug.ProfileContentItem;
import com.syneren.android.mdm.syneren.command.profile.AbstractProfileCommand;
import com.syneren.android.mdm.syneren.command.profile.ProfileStatusUpdater;
import com.syneren.android.mdm.control.BindServiceException;
import com.syneren.android.mdm.model.ProfileTable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CertInstall extends AbstractProfileCommand {

    /**
     * Holds the context given to the constructor; every method in this class reads this copy.
     */
    private Context context = null;

    public CertInstall(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Evaluated afresh on each call. It needs DeviceCapabilities to report the API, and the app to
     * be device owner or running in a managed profile.
     */
    private boolean isAndroidEnterpriseApiSupport() {
        return DeviceCapabilities.isEnterpriseApiAvailable() && (DeviceOwnerUtil.isDeviceOwnerApp2(context) || DeviceOwnerUtil.isManagedProfile(context));
    }

    /**
     * Scans every SERVICE_SETTINGS profile item, parses it as a WifiConfig, and applies that
     * configuration again when its client certificate CA has the same common name as certCaName.
     * Items with an empty parameter are skipped. A parse error marks only that item failed with
     * "json parse error", and the scan continues.
     */
    private void checkCertIsInUse(String certCaName) {
        List<ProfileData> profileDatas = ProfileTable
                .getProfilesByType(context, ProfileTable.ProfileType.SERVICE_SETTINGS.getStoreValue());

        for (ProfileData profileData : profileDatas) {
            List<ProfileContentItem> contents = profileData.getContents();
            for (ProfileContentItem content : contents) {

                String param = content.getParam();
                if (!TextUtils.isEmpty(param)) {
                    try {

                        JSONObject jsonObject = new JSONObject(param);
                        WifiConfig config = WifiConfig.fromJson(context, jsonObject);
                        String wifiCaName = config.getClientCertificateCaName();

                        if (CertificateUtils.haveSameCommonName(certCaName, wifiCaName)) {
                            WifiEnterpriseConfig wifiEnterpriseConfig = new WifiEnterpriseConfig();
                            WifiConfigurator configurator = WifiConfigurator.create(context, config);
                            configurator.applyConfiguration();
                        }
                    } catch (JSONException ex) {
                        ProfileStatusUpdater.failWithMessage(content, "json parse error");
                    }
                }
            }
        }
    }

    @Override
    public void exec(ProfileContentItem profile) {
        // Check Direct Boot mode
        if (!DeviceCapabilities.isCertInstallAllowedInDirectBoot() && SynerenApplication.AppStatus.isUserLocked()) {
            Logger.verbose("[DirectBootMode] CertInstall exec");
            // Under Direct Boot with the user still locked, install is refused unless the
            // capability allows it, and the item fails before any JSON is read.
            ProfileStatusUpdater.failWithMessage(profile, context.getString(R.string.direct_boot_cert_install_failed));
            return;
        }

        // Declared outside the try so the catch block can also restore the password if the
        // temporary PIN was set.
        boolean clearPassword = false;

        try {
            JSONObject json = new JSONObject(profile.getParam());
            String data = json.optString("data");
            String password = json.optString("pincode");
            // The pincode is copied to the clipboard only on the non-enterprise path.
            if (!TextUtils.isEmpty(password) && !isAndroidEnterpriseApiSupport()) {
                ClipboardHelper.create(context).copySensitiveText(password);
            }

            String notAfterAt = BundleJson.getStringOrDefault(json, "not_after_at", "");
            String friendlyName = json.optString("friendly_name");
            // Case is ignored: "Certificate" gives mode 0, while any other value, including a
            // missing key (optString returns ""), gives 1.
            int mode = "certificate".equalsIgnoreCase(json.optString("data_type")) ? 0 : 1;
            String caName = json.optString("ca_name");

            // Stays null on the non-enterprise path, and the stored record carries that null.
            String silentlyChosen = null;
            if (isAndroidEnterpriseApiSupport()) {
                silentlyChosen = json.optString("silently_chosen", "");
            }

            String notifyCertUuid = getProfile().getUuid();

            boolean success;
            // Non-enterprise path: success is set with no install attempt, and notifyCertUuid
            // keeps the profile uuid.
            if (!isAndroidEnterpriseApiSupport()) {
                CertificateDao.insertCertificate(context, notifyCertUuid, data, mode, friendlyName, notAfterAt, password, caName, silentlyChosen);
                success = true;
            }
            else {
                // resolveCaName may replace the CA name. The resolved value is what is stored and
                // matched against the Wi-Fi configs.
                caName = CertificateDao.resolveCaName(context, caName, mode, data, password);

                CredentialData credentialData = new CredentialData(notifyCertUuid, data, mode, 0, friendlyName, notAfterAt, password, caName, silentlyChosen);

                // an unsecured device gets a temporary PIN while the certificate is installed
                if (!DeviceCapabilities.isSecureLockScreenOptional()) {
                    if (DeviceCapabilities.isEnterpriseApiAvailable()) {
                        KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                        if (!keyguardManager.isDeviceSecure()) {
                            clearPassword = true;
                            PasswordResetManager.create(context).resetPasswordInternal("0000", false);
                        }
                    }
                }

                CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(context);
                // success reflects CertificatePolicy only; a control-service bind failure below is
                // printed and leaves it unchanged.
                success = certificatePolicy.installCertificate(credentialData.getMode(), credentialData.getDecodedData(), password);

                if (success && ControlServiceClient.isAvailable(context)) {
                    try {
                        ServiceConnector connector = ServiceConnector.getInstance();
                        connector.runWithService(true, service -> service.installCertificate(credentialData.getMode(), Base64.encodeToString(credentialData.getDecodedData(), Base64.DEFAULT), password));
                    } catch (BindServiceException e) {
                        e.printStackTrace();
                    }
                }

                // The log entry and the Wi-Fi reapply run whether or not the install succeeded.
                // The password is restored only after them, so the temporary PIN stays in place
                // through these steps.
                CommandLog.insertMessageLog(context, CommandLog.CommandMessage.CRETIFICATE_INSTALL, success);
                checkCertIsInUse(caName);
                if (clearPassword) {
                    PasswordResetManager.create(context).resetPassword();
                }

                // The record is written only after a successful enterprise install, then given
                // status 1.
                if (success) {
                    CertificateDao.insertCertificate(context, notifyCertUuid, data, mode, friendlyName, notAfterAt, password, caName, silentlyChosen);
                    CertificateDao.updateStatus(context, notifyCertUuid, mode, 1);
                    PrefsHelper.putString(context, "cert_name", credentialData.getSalt());

                    PrefsHelper.putString(context, "cert_ca_name", credentialData.getFilePath(context));

                    PrefsHelper.putLong(context, "cert_installed_date", System.currentTimeMillis());
                    PrefsHelper.putString(context, "cert_expiration_date", credentialData.getHash());

                    // With silently_chosen "always", the alias looked up from the credential's
                    // file path becomes silent_alias_name, which reset later clears or reassigns.
                    if (!TextUtils.isEmpty(silentlyChosen) && silentlyChosen.equals("always")) {
                        PrefsHelper.putString(
                                context,
                                "silent_alias_name",
                                CertificateUtils.lookupValue(context, credentialData.getFilePath(context)));
                    }

                    Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
                    intent.putExtra("UpdateDeviceCertificate", true);
                    context.sendBroadcast(intent);
                }

                // no notification uuid is kept after an install through the enterprise API
                notifyCertUuid = "";
            }

            // The profile uuid after the non-enterprise path, an empty string after the enterprise
            // path.
            PrefsHelper.putString(context, "notify_cert_uuid", notifyCertUuid);

            if (success) {
                ProfileStatusUpdater.markSucceeded(profile);
            } else {
                ProfileStatusUpdater.failWithMessage(profile, "Error in installing certificate");
            }
        } catch (Exception e) {
            // Any exception, including a JSON parse error or a failing install call, marks the
            // item failed with the exception text and clears notify_cert_uuid. It also restores
            // the password if the temporary PIN was set.
            ProfileStatusUpdater.failWithMessage(profile, e.getMessage());
            PrefsHelper.putString(context, "notify_cert_uuid", "");
            if (clearPassword) {
                PasswordResetManager.create(context).resetPassword();
            }
        }
    }

    @Override
    public void reset() {
        // Each credential stored for this profile is removed through the control service and
        // uninstalled through CertificatePolicy. A bind failure is printed and does not stop the
        // uninstall.
        if (isAndroidEnterpriseApiSupport()) {
            boolean clearResult = false;
            List<CredentialData> credentialDataList = CertificateDao.getByProfile(context, getProfile().getUuid());
            for (CredentialData credentialData : credentialDataList) {
                try {
                    ServiceConnector connector = ServiceConnector.getInstance();
                    connector.runWithService(true, service -> service.removeCertificate(credentialData.getMode(), Base64.encodeToString(credentialData.getDecodedData(), Base64.DEFAULT), credentialData.getPassword()));
                } catch (BindServiceException e) {
                    e.printStackTrace();
                }

                CertificatePolicy certificatePolicy = CertificatePolicy.getInstance(context);
                boolean result = certificatePolicy.uninstallCertificate(credentialData.getMode(), credentialData.getDecodedData(), credentialData.getPassword());
                // clearResult becomes true on any failed uninstall and stays true, so it means at
                // least one failure.
                if (!result) {
                    clearResult = true;
                }
                String silentlyChosen = credentialData.getLabel(context);
                // The silent alias is cleared only when it still names this credential's alias; an
                // alias that points at another certificate is left alone.
                if (!TextUtils.isEmpty(silentlyChosen) && silentlyChosen.equals("always")) {
                    String caName = CertificateUtils.lookupValue(context, credentialData.getFilePath(context));
                    if (!TextUtils.isEmpty(caName)) {
                        String currentSilentAlias = PrefsHelper.getString(context, "silent_alias_name", "");
                        if (caName.equals(currentSilentAlias)) {
                            PrefsHelper.putString(context, "silent_alias_name", "");
                        }
                    }
                }
            }

            CommandLog.insertMessageLog(context, CommandLog.CommandMessage.REVOKE_CERTIFICATE, !clearResult);

            // The certificate preferences are cleared and the broadcast is sent only when every
            // uninstall succeeded. With no stored credentials, the loop is skipped and this still
            // runs.
            if (!clearResult) {
                PrefsHelper.putString(context, "cert_name", "");
                PrefsHelper.putString(context, "cert_ca_name", "");
                PrefsHelper.putLong(context, "cert_installed_date", 0);
                PrefsHelper.putString(context, "cert_expiration_date", "");

                Intent intent = new Intent("com.syneren.android.mdm.UPDATE_INFO");
                intent.putExtra("UpdateDeviceCertificate", true);
                context.sendBroadcast(intent);
            }
        }

        // Records are deleted on both paths, even after failed uninstalls.
        CertificateDao.deleteByProfile(context, getProfile().getUuid());

        if (isAndroidEnterpriseApiSupport()) {
            // The first remaining credential marked "always" becomes the silent alias. If none is
            // left, the value set above stays.
            List<CredentialData> credentialDataList = CertificateDao.getAll(context);
            for (CredentialData credentialData : credentialDataList) {
                String silentlyChosen = credentialData.getLabel(context);
                if (!TextUtils.isEmpty(silentlyChosen) && silentlyChosen.equals("always")) {
                    PrefsHelper.putString(
                            context,
                            "silent_alias_name",
                            CertificateUtils.lookupValue(context, credentialData.getFilePath(context)));
                    break;
                }
            }
        }

        // Cleared on every reset, whichever path ran.
        PrefsHelper.putString(context, "notify_cert_uuid", "");
    }
}
