package policy;

import org.json.JSONObject;

public abstract class LockdownParser {

    /**
     * 대상 객체에서 lockdown 활성화 여부를 가져온다.
     *
     * @param jsonObject 대상 객체
     * @return boolean
     */
    public static boolean isLockdownEnabled(JSONObject jsonObject) {
        // An absent or non-boolean value gives false.
        return jsonObject.optBoolean("lockdown_enabled", false);
    }

    /**
     * 대상 객체에서 패키지 이름을 가져온다.
     *
     * @param jsonObject 대상 객체
     * @return String
     */
    public static String getPackageName(JSONObject jsonObject) {
        // An absent key gives an empty string, not null.
        return jsonObject.optString("package_name", "");
    }
}
