/*
 * Reads attestation_level from a JSON object; optString yields "" when absent.
 */
package policy;

import org.json.JSONObject;

public abstract class AttestationJson {

    public static String getAttestationLevel(final JSONObject jsonObject) {
        return jsonObject.optString("attestation_level");
    }
}
