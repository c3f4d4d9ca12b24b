/*
 * Reads values from the JSON string stored in the preference provisioning_dpc_extra. Each call
 * reads and parses it again. A missing or unparseable value gives null or an empty string rather
 * than an exception, and the passcode is stored encrypted and decrypted on read.
 */
package app.util;

import android.content.Context;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * プロビジョニングエクストラ用ユーティリティ.
 *
 */
public abstract class ProvisioningExtras {
    /**
     * Returns null when the key is absent or the stored text is not valid JSON, including the
     * empty default. This lets callers tell a missing key from false.
     */
    private static Boolean getBooleanExtra(Context context, String key) {
        String extras = PrefsHelper.getString(context, "provisioning_dpc_extra", "");
        try {
            JSONObject json = new JSONObject(extras);
            if (json.has(key)) {
                return json.optBoolean(key);
            }
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return null;
    }

    public static String getSynerenAccount(Context context) {
        return getStringExtra(context, "syneren_account");
    }

    public static String getDomain(Context context) {
        return getStringExtra(context, "domain");
    }

    public static String getPasscode(Context context) {
        String src = getStringExtra(context, "passcode");
        // The passcode is decrypted with AES using a key and IV fixed in the code. A missing
        // passcode passes an empty string to decryptString.
        AesCipher aesCipher = new AesCipher(Base64.decode("BASE64_KEY_PLACEHOLDER", Base64.DEFAULT),
                Base64.decode("BASE64_IV_PLACEHOLDER", Base64.DEFAULT));
        String dst = aesCipher.decryptString(src);
        return dst;
    }

    private static String getStringExtra(Context context, String key) {
        String extras = PrefsHelper.getString(context, "provisioning_dpc_extra", "");
        try {
            JSONObject json = new JSONObject(extras);
            // optString gives an empty string for a missing key, and a parse failure also ends in
            // an empty string.
            return json.optString(key);
        } catch (JSONException e) {
            Logger.error(e.getMessage());
        }
        return "";
    }

    public static boolean isAutomaticRegistration(Context context) {
        Boolean b = getBooleanExtra(context, "automatic_registration");
        // When the flag is absent or the extras cannot be parsed, automatic registration is off.
        if (b != null) {
            return b.booleanValue();
        }
        return false;
    }
}
