/*
 * Extracts password policy fields from a JSONObject with org.json opt getters, so an absent key
 * never throws and falls back to a per-field default instead. The defaults differ by field:
 * minimum length and lock time use -1, the character counts and the weak-auth timeout use 0, and
 * available period and reuse count come back as Strings that default to "0".
 */
package policy;

import org.json.JSONObject;

public abstract class PasswordPolicyParser {

    private static final String LOCK_TIME = "lock_time";
    private static final String MIN_NON_LETTER = "min_non_letter";
    private static final String WEAK_AUTH_TIMEOUT = "weak_auth_timeout";
    private static final String COMPLEXITY = "complexity";
    private static final String REUSE_COUNT = "reuse_count";
    private static final String MIN_SYMBOLS = "min_symbols";
    private static final String MIN_LOWER_CASE = "min_lower_case";
    private static final String MIN_UPPER_CASE = "min_upper_case";
    private static final String MIN_LETTERS = "min_letters";
    private static final String MIN_LENGTH = "min_length";
    private static final String AVAILABLE_PERIOD = "available_period";
    private static final String QUALITY = "quality";
    private static final String MIN_NUMERIC = "min_numeric";
    private static final String DISALLOW_UNIFIED_LOCK = "disallow_unified_lock";

    public static String getAvailablePeriod(JSONObject jsonObject) {
        // optString turns a numeric JSON value into text, so an available_period of 90 returns
        // "90" and callers must parse it.
        return jsonObject.optString(AVAILABLE_PERIOD, "0");
    }

    public static String getComplexity(JSONObject jsonObject) {
        return jsonObject.optString(COMPLEXITY, "");
    }

    /**
     * Defaults to false when missing; optBoolean also accepts the string "true".
     */
    public static boolean isDisallowUnifiedLock(JSONObject jsonObject) {
        return jsonObject.optBoolean(DISALLOW_UNIFIED_LOCK, false);
    }

    public static int getLockTime(JSONObject jsonObject) {
        // The -1 default marks lock_time as absent, distinct from an explicit 0.
        return jsonObject.optInt(LOCK_TIME, -1);
    }

    public static int getMinLength(JSONObject jsonObject) {
        return jsonObject.optInt(MIN_LENGTH, -1);
    }

    public static int getMinLetters(JSONObject jsonObject) {
        // Character-class minimums default to 0; optInt also coerces a numeric string such as "2"
        // to 2.
        return jsonObject.optInt(MIN_LETTERS, 0);
    }

    public static int getMinLowerCase(JSONObject jsonObject) {
        return jsonObject.optInt(MIN_LOWER_CASE, 0);
    }

    public static int getMinNonLetter(JSONObject jsonObject) {
        return jsonObject.optInt(MIN_NON_LETTER, 0);
    }

    public static int getMinNumeric(JSONObject jsonObject) {
        return jsonObject.optInt(MIN_NUMERIC, 0);
    }

    public static int getMinSymbols(JSONObject jsonObject) {
        return jsonObject.optInt(MIN_SYMBOLS, 0);
    }

    public static int getMinUpperCase(JSONObject jsonObject) {
        return jsonObject.optInt(MIN_UPPER_CASE, 0);
    }

    public static String getQuality(JSONObject jsonObject) {
        // Quality and complexity default to "" rather than null, so an empty check covers both an
        // absent key and a blank value.
        return jsonObject.optString(QUALITY, "");
    }

    public static String getReuseCount(JSONObject jsonObject) {
        return jsonObject.optString(REUSE_COUNT, "0");
    }

    public static int getWeakAuthTimeout(JSONObject jsonObject) {
        return jsonObject.optInt(WEAK_AUTH_TIMEOUT, 0);
    }
}
