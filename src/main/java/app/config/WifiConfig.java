/*
 * Builds Wi-Fi network settings from a JSON object in three steps run by fromJson: basic fields,
 * then proxy, then enterprise. The proxy and enterprise sections arrive as JSON strings under
 * "proxy_configs" and "enterprise_configs" and are parsed a second time. A malformed or missing
 * section is logged or skipped, leaving its getters returning null or 0. The context is stored
 * before the enterprise step because that step reads a fallback CA name from preferences.
 */
package app.config;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import app.util.PrefsHelper;
import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiConfig {

    public enum EapMethod {
        tls, ttls, leap, peap, eap_fast, eap_sim, eap_aka
    }

    public enum Phase2Method {
        none, pap, mschap, mschapv2, gtc, chap
    }

    public enum ProxyType {
        none, manual, auto
    }

    public enum EncryptionType {
        none, wep, wpa, wpa_enterprise
    }

    /**
     * Null until fromJson assigns it, and it must be set before parseEnterpriseConfig runs.
     */
    private Context context = null;

    private String ssid;
    private boolean hiddenNetwork;
    private boolean autoJoin;
    private EncryptionType encryptionType;

    private String preSharedKey;

    private Uri proxyUri;
    private String proxyServer;
    private int proxyPort;

    private List eapTypes;
    private List rootCertificates;
    private String outerIdentity;
    private String username;
    private String password;
    private String clientCertificateCaName;
    private String innerAuthentication;
    private ProxyType proxyType;

    private void parseEnterpriseConfig(JSONObject obj) {
        String json = obj.optString("enterprise_configs");
        // optString returns "" for a missing key, so an absent section is skipped and eapTypes and
        // rootCertificates stay null.
        if (json != null && !json.isEmpty()) {
            JSONObject ents = null;
            try {
                ents = new JSONObject(json);
            } catch (JSONException ex) {
                Logger.debug("Fail to parse enterprise settings: " + ex);
            }
            if (ents != null) {
                List list = new ArrayList();
                JSONArray jsonArray = ents.optJSONArray("eap_types");
                if (jsonArray != null) {
                    int size = jsonArray.length();
                    for (int i = 0; i < size; i++) {
                        list.add(jsonArray.optString(i));
                    }
                }
                this.eapTypes = list;

                ArrayList list2 = new ArrayList();
                JSONArray rootJson = ents.optJSONArray("root_certificates");
                if (rootJson != null) {
                    int size2 = rootJson.length();
                    for (int i2 = 0; i2 < size2; i2++) {
                        list2.add(rootJson.optString(i2));
                    }
                }
                this.rootCertificates = list2;

                // eapTypes holds the strings from the JSON, so compare by enum name
                if (this.eapTypes.contains(EapMethod.ttls.toString()) || this.eapTypes.contains(EapMethod.peap.toString())) {
                    // Stays null unless TTLS or PEAP is listed.
                    this.outerIdentity = ents.optString("outer_identity");
                }

                this.username = ents.optString("username");
                this.password = ents.optString("password");

                // A null fallback tells a missing key apart from an empty value. Only a missing
                // key falls back to the CA name saved under "cert_ca_name", which is "" when
                // nothing was saved.
                String certName = ents.optString("client_certificate_ca_name", null);
                if (certName == null) {
                    certName = PrefsHelper.getString(this.context, "cert_ca_name", "");
                }
                this.clientCertificateCaName = certName;
                if (this.eapTypes.contains(EapMethod.ttls.toString()) || this.eapTypes.contains(EapMethod.peap.toString())) {
                    // Inner authentication is read only when TTLS or PEAP is listed, and otherwise
                    // stays null.
                    this.innerAuthentication = ents.optString("inner_authentication");
                }
            }
        }
    }

    /**
     * The type text is compared ignoring case: "manual" reads server and port, "auto" reads a URL,
     * and any other or missing type gives none. If proxy_configs itself is missing or unparsable,
     * proxyType stays null rather than none.
     */
    private void parseProxyConfig(JSONObject obj) {
        ProxyType PROXY_TYPE_NONE = ProxyType.none;
        String json = obj.optString("proxy_configs");
        if (json != null && !json.isEmpty()) {
            JSONObject proxy = null;
            try {
                proxy = new JSONObject(json);
            } catch (JSONException ex) {
                Logger.debug("Fail to parse proxy settings: " + ex);
            }
            if (proxy != null) {
                String str = proxy.optString("type");
                if (str != null && str.equalsIgnoreCase(ProxyType.manual.toString())) {
                    this.proxyServer = proxy.optString("server");
                    this.proxyPort = proxy.optInt("port");
                    this.proxyType = ProxyType.manual;
                } else if (str != null && str.equalsIgnoreCase(ProxyType.auto.toString())) {
                    try {
                        // A missing url gives "" from optString, which is parsed instead of
                        // reaching the catch below.
                        this.proxyUri = Uri.parse(proxy.optString("url"));
                    } catch (NullPointerException ex2) {
                        Logger.debug("Proxy URL is null: " + ex2);
                    }
                    this.proxyType = ProxyType.auto;
                } else {
                    this.proxyType = PROXY_TYPE_NONE;
                }
            }
        }
    }

    private void parseBasicConfig(JSONObject obj) {
        this.ssid = obj.optString("ssid");
        this.hiddenNetwork = obj.optBoolean("hidden_network");
        this.autoJoin = obj.optBoolean("auto_join");
        String encTypeStr = obj.optString("encryption_type");

        // Defaults to none, so a missing or unrecognized type means no encryption.
        EncryptionType encryptionType2 = EncryptionType.none;
        if (encTypeStr != null) {
            // Matching ignores case, so "WPA_Enterprise" selects wpa_enterprise.
            if (encTypeStr.equalsIgnoreCase(EncryptionType.wpa.toString())) {
                encryptionType2 = EncryptionType.wpa;
            } else if (encTypeStr.equalsIgnoreCase(EncryptionType.wpa_enterprise.toString())) {
                encryptionType2 = EncryptionType.wpa_enterprise;
            } else if (encTypeStr.equalsIgnoreCase(EncryptionType.wep.toString())) {
                encryptionType2 = EncryptionType.wep;
            }
        }
        this.encryptionType = encryptionType2;
        this.preSharedKey = obj.optString("pre_shared_key");
    }

    /**
     * The order matters only in that the context is assigned before parseEnterpriseConfig reads
     * preferences. Each parse step fills its own fields.
     */
    public static WifiConfig fromJson(Context context2, JSONObject obj) {
        WifiConfig cfg = new WifiConfig();
        cfg.context = context2;
        cfg.parseBasicConfig(obj);
        cfg.parseProxyConfig(obj);
        cfg.parseEnterpriseConfig(obj);
        return cfg;
    }

    public String getClientCertificateCaName() {
        return this.clientCertificateCaName;
    }

    public List getEapTypes() {
        return this.eapTypes;
    }

    public String getInnerAuthentication() {
        return this.innerAuthentication;
    }

    public String getOuterIdentity() {
        return this.outerIdentity;
    }

    public String getPassword() {
        return this.password;
    }

    public String getPreSharedKey() {
        return this.preSharedKey;
    }

    public String getProxyServer() {
        return this.proxyServer;
    }

    public int getProxyPort() {
        return this.proxyPort;
    }

    public Uri getProxyUri() {
        return this.proxyUri;
    }

    /**
     * Surrounds the text with double quotes, so MyNet becomes "MyNet", and null becomes "null"
     * inside quotes.
     */
    public String wrapInQuotes(String str) {
        return "\"" + str + "\"";
    }

    public List getRootCertificates() {
        return this.rootCertificates;
    }

    public EncryptionType getEncryptionType() {
        return this.encryptionType;
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isAutoJoin() {
        return this.autoJoin;
    }

    public boolean isHiddenNetwork() {
        return this.hiddenNetwork;
    }
}
