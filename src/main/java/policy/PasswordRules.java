/*
 * Reads password rule fields from a JSON object, using a fixed fallback for each missing key.
 * min_length and lock_time fall back to -1, which sets them apart from a real 0. Most other counts
 * fall back to 0, and optInt also returns that fallback when a value isn't numeric.
 */
package policy;

import org.json.JSONObject;

public abstract class PasswordRules {

    public static String getComplexity(final JSONObject jsonObject) {
        return jsonObject.optString("complexity", "");
    }

    public static String getQuality(final JSONObject jsonObject) {
        return jsonObject.optString("quality", "");
    }

    public static int getMinLength(final JSONObject jsonObject) {
        return jsonObject.optInt("min_length", -1);
    }

    public static int getMinLetters(final JSONObject jsonObject) {
        return jsonObject.optInt("min_letters", 0);
    }

    public static int getMinNumeric(final JSONObject jsonObject) {
        return jsonObject.optInt("min_numeric", 0);
    }

    public static int getMinLowerCase(final JSONObject jsonObject) {
        return jsonObject.optInt("min_lower_case", 0);
    }

    public static int getMinUpperCase(final JSONObject jsonObject) {
        return jsonObject.optInt("min_upper_case", 0);
    }

    public static int getMinSymbols(final JSONObject jsonObject) {
        return jsonObject.optInt("min_symbols", 0);
    }

    public static int getMinNonLetter(final JSONObject jsonObject) {
        return jsonObject.optInt("min_non_letter", 0);
    }

    /**
     * Returned as a string rather than an int, with "0" when absent; the caller must parse it.
     */
    public static String getAvailablePeriod(final JSONObject jsonObject) {
        return jsonObject.optString("available_period", "0");
    }

    /**
     * Also a string, defaulting to "0", for the same reason as available_period.
     */
    public static String getReuseCount(final JSONObject jsonObject) {
        return jsonObject.optString("reuse_count", "0");
    }

    /**
     * A result of -1 means lock_time was missing or not numeric, so callers can tell "unset" apart
     * from 0.
     */
    public static int getLockTime(final JSONObject jsonObject) {
        return jsonObject.optInt("lock_time", -1);
    }

    public static int getWeakAuthTimeout(final JSONObject jsonObject) {
        return jsonObject.optInt("weak_auth_timeout", 0);
    }
}
