/*
 * Turns a WifiConfig profile into an Android WifiConfiguration and installs it through
 * WifiManager. create sets the profile, finds the saved network whose quoted SSID matches or
 * starts a new one, then fills in security, the hidden flag, the SSID and the proxy.
 * applySecurity, applyProxy and applyConfiguration all read the profile and wifiConfig fields, so
 * both must be set first; each returns early if either is missing. applyConfiguration, left to the
 * caller, adds or updates the network, enables it, and on releases before O saves the
 * configuration.
 */
package app.wifi;

import android.content.Context;
import android.net.ProxyInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiEnterpriseConfig;
import android.os.Build;
import android.text.TextUtils;

import app.config.ClientCredential;
import app.config.WifiConfig;

import app.policy.CertificatePolicy;

import app.util.DeviceCapabilities;
import app.util.Logger;

import java.util.List;

public class WifiConfigurator extends WifiBase {

    public static WifiConfigurator create(Context context, WifiConfig wifiConfig) {
        // A null profile yields no configurator at all.
        if (wifiConfig == null) return null;
        WifiConfigurator wc = WifiConfigurator.newInstance(context);
        wc.setProfile(wifiConfig);
        String ssid = wifiConfig.getSsid();
        // Besides returning the network, this stores it in the wifiConfig field that applySecurity
        // and applyProxy modify.
        WifiConfiguration config = wc.findOrCreateNetwork(ssid);
        wc.applySecurity();
        config.hiddenSSID = wifiConfig.isHiddenNetwork();
        // The SSID is set only when non-empty; otherwise a matched saved network keeps its
        // existing SSID.
        if (!TextUtils.isEmpty(ssid)) config.SSID = wifiConfig.wrapInQuotes(ssid);
        wc.applyProxy();
        wc.setConfiguration(config);
        return wc;
    }

    private WifiConfig profile;
    private WifiConfiguration wifiConfig;

    private WifiConfigurator(Context context) {
        super(context);
    }

    public static WifiConfigurator newInstance(Context context) {
        return new WifiConfigurator(context);
    }

    public WifiConfiguration findOrCreateNetwork(String ssid) {
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            for (WifiConfiguration config : list) {
                // Saved networks hold SSIDs in double quotes, so the plain ssid is wrapped before
                // comparing. A null ssid becomes the text null in quotes.
                if (TextUtils.equals(config.SSID, '"' + ssid + '"')) {
                    wifiConfig = config;
                    return wifiConfig;
                }
            }
        }
        // A new configuration has no match in the saved list; applyConfiguration adds rather than
        // updates when its networkId is -1.
        wifiConfig = new WifiConfiguration();
        return wifiConfig;
    }

    public boolean forgetNetwork(String ssid) {
        boolean success = true;
        List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
        if (list != null) {
            // Only the first matching network is removed. The result is true when nothing matches
            // or the list is null, and false only if removeNetwork refuses.
            for (WifiConfiguration config : list) {
                if (TextUtils.equals(config.SSID, '"' + ssid + '"')) {
                    if (!wifiManager.removeNetwork(config.networkId)) {
                        success = false;
                    }
                    break;
                }
            }
        }
        return success;
    }

    public boolean applyConfiguration() {
        if (wifiConfig == null || profile == null) return false;
        // Wi-Fi is switched on first if it is off.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int id;
        if (wifiConfig.networkId == -1) {
            id = wifiManager.addNetwork(wifiConfig);
        } else {
            id = wifiManager.updateNetwork(wifiConfig);
            // If the update is refused, the saved entry is removed and the configuration added
            // again. An id of -1 after that still means failure.
            if (id == -1) {
                wifiManager.removeNetwork(wifiConfig.networkId);
                id = wifiManager.addNetwork(wifiConfig);
            }
        }
        if (id == -1) {
            return false;
        } else {
            // The status becomes CURRENT only when enableNetwork succeeds; a failed enable still
            // leads to a true result. The profile's auto-join flag is passed as enableNetwork's
            // second argument.
            wifiConfig.status = WifiConfiguration.Status.ENABLED;
            boolean ok = wifiManager.enableNetwork(id, profile.isAutoJoin());
            if (ok) {
                wifiConfig.status = WifiConfiguration.Status.CURRENT;
            }
        }
        // Before O the change is persisted with saveConfiguration. If saving fails, the network
        // just added or updated is removed and false returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (!wifiManager.saveConfiguration()) {
                wifiManager.removeNetwork(id);
                return false;
            }
        }
        return true;
    }

    public void applyEapMethods(WifiEnterpriseConfig wec) {
        if (profile == null || wec == null) return;
        List eapMethods = profile.getEapTypes();
        // Names are matched case-insensitively, and each match overwrites the previous one, so the
        // last recognised EAP type in the list wins; unknown names are skipped.
        for (String strEapMethod : (List<String>) eapMethods) {
            if (strEapMethod.equalsIgnoreCase(WifiConfig.EapMethod.ttls.toString())) {
                wec.setEapMethod(WifiEnterpriseConfig.Eap.TTLS);
            } else if (strEapMethod.equalsIgnoreCase(WifiConfig.EapMethod.peap.toString())) {
                wec.setEapMethod(WifiEnterpriseConfig.Eap.PEAP);
            } else if (strEapMethod.equalsIgnoreCase(WifiConfig.EapMethod.tls.toString())) {
                wec.setEapMethod(WifiEnterpriseConfig.Eap.TLS);
            }
        }
        String strEapInnerEapMethod = profile.getInnerAuthentication();
        // The phase 2 choice uses an exact, case-sensitive contains on the list, and TTLS is
        // checked before PEAP. Under TTLS an unrecognised inner name falls back to NONE. Under
        // PEAP only none, mschapv2 and gtc are recognised, and anything else leaves phase 2
        // unchanged.
        if (eapMethods.contains(WifiConfig.EapMethod.ttls.toString())) {
            if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.chap.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.GTC);
            } else if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.mschap.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAP);
            } else if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.mschapv2.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
            } else if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.pap.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.PAP);
            } else {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.NONE);
            }
        } else if (eapMethods.contains(WifiConfig.EapMethod.peap.toString())) {
            if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.none.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.NONE);
            } else if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.mschapv2.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.MSCHAPV2);
            } else if (strEapInnerEapMethod.equalsIgnoreCase(WifiConfig.Phase2Method.gtc.toString())) {
                wec.setPhase2Method(WifiEnterpriseConfig.Phase2.GTC);
            }
        }
    }

    public void applyClientCertificate(WifiEnterpriseConfig wec) {
        if (profile == null || wec == null) return;
        try {
            ClientCredential cc = ClientCredential.load(context, profile.getClientCertificateCaName());
            if (cc != null) {
                // On O and later the full chain is converted and installed with the key. Otherwise
                // only the first certificate is used, or null if the chain is empty.
                if (DeviceCapabilities.isOreoOrLater()) {
                    CertificatePolicy policy = CertificatePolicy.getInstance(context);
                    java.security.cert.X509Certificate[] certArray = policy.convertCertificates(cc.certificateChain);
                    wec.setClientKeyEntryWithCertificateChain(cc.privateKey, certArray);
                } else {
                    java.security.cert.X509Certificate cert = null;
                    if (cc.certificateChain.length > 0) cert = (java.security.cert.X509Certificate) cc.certificateChain[0];
                    wec.setClientKeyEntry(cc.privateKey, cert);
                }
            }
        } catch (IllegalArgumentException iae) {
            Logger.error("Fail to parse the input certificate: " + iae);
        }
    }

    public void applyProxy() {
        if (profile == null || wifiConfig == null) return;
        try {
            ProxyInfo proxy = null;
            // A PAC URI takes precedence over a host and port. The proxy is applied only when
            // isOreoOrLater is true, and an IllegalArgumentException while building it leaves the
            // proxy unset.
            if (profile.getProxyUri() != null) {
                proxy = ProxyInfo.buildPacProxy(profile.getProxyUri());
            } else if (profile.getProxyServer() != null) {
                proxy = ProxyInfo.buildDirectProxy(profile.getProxyServer(), profile.getProxyPort());
            }
            if (DeviceCapabilities.isOreoOrLater() && proxy != null) {
                wifiConfig.setHttpProxy(proxy);
            }
        } catch (IllegalArgumentException iae) {
        }
    }

    public void applySecurity() {
        if (profile == null || wifiConfig == null) return;
        WifiConfig.EncryptionType eType = profile.getEncryptionType();
        String psk = profile.getPreSharedKey();
        switch (eType) {
            case wpa: {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                if (psk.length() != 0) {
                    // Exactly 64 hex characters are used as a raw key, unquoted; any other text is
                    // a passphrase and is wrapped in quotes. An empty key leaves preSharedKey
                    // unset.
                    if (psk.matches("[0-9A-Fa-f]{64}")) {
                        wifiConfig.preSharedKey = psk;
                    } else {
                        wifiConfig.preSharedKey = profile.wrapInQuotes(psk);
                    }
                }
                break;
            }
            case wpa_enterprise: {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.IEEE8021X);
                WifiEnterpriseConfig wec = new WifiEnterpriseConfig();
                applyEapMethods(wec);
                CertificatePolicy policy = CertificatePolicy.getInstance(context);
                java.security.cert.X509Certificate[] certArray = policy.getAllCaCerts(profile.getRootCertificates());
                try {
                    // Several CA certificates are installed together only when isNougatOrLater is
                    // true. Otherwise just the first is set: with 3 certificates on an older
                    // release, only certArray[0] is used.
                    if (DeviceCapabilities.isNougatOrLater() && certArray.length > 1) {
                        wec.setCaCertificates(certArray);
                    } else if (certArray != null && certArray.length > 0) {
                        wec.setCaCertificate(certArray[0]);
                    }
                } catch (IllegalArgumentException iae) {
                    Logger.debug("setCaCertificate IllegalArgumentException: " + iae);
                }
                String oi = profile.getOuterIdentity();
                if (!TextUtils.isEmpty(oi)) {
                    wec.setIdentity(oi);
                }
                String ui = profile.getUsername();
                if (!TextUtils.isEmpty(ui)) {
                    // The username is set after the outer identity, so a non-empty username
                    // replaces it as the identity.
                    wec.setIdentity(ui);
                }
                String password = profile.getPassword();
                if (!TextUtils.isEmpty(password)) {
                    wec.setPassword(password);
                }
                // The client certificate is added last, and only then is the finished enterprise
                // config attached to the network.
                applyClientCertificate(wec);
                wifiConfig.enterpriseConfig = wec;
                break;
            }
            case wep: {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                if (psk != null) {
                    int n = psk.length();
                    if (n == 0) break;
                    // Keys of 10, 26 or 58 hex digits are used raw; other text is quoted. Slot 0
                    // holds the key and is the transmit index, and an empty key sets neither.
                    if ((n == 10 || n == 26 || n == 58) && psk.matches("[0-9A-Fa-f]*")) {
                        wifiConfig.wepKeys[0] = psk;
                    } else {
                        wifiConfig.wepKeys[0] = profile.wrapInQuotes(psk);
                    }
                    wifiConfig.wepTxKeyIndex = 0;
                }
                break;
            }
            default:
                // Any other encryption type configures an open network with no key management.
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                break;
        }
    }

    public void setProfile(WifiConfig profile) {
        this.profile = profile;
    }

    /**
     * Replaces the network object that applySecurity, applyProxy and applyConfiguration act on.
     */
    public void setConfiguration(WifiConfiguration wifiConfig) {
        this.wifiConfig = wifiConfig;
    }
}
