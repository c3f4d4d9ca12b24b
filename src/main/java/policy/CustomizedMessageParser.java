package policy;

import org.json.JSONObject;

public abstract class CustomizedMessageParser {

    /**
     * 대상 객체에서 Custom 메시지를 가져온다.
     *
     * @param jsonObject 대상 객체
     * @return String
     */
    public static String getCustomizedMessage(JSONObject jsonObject) {
        // An absent key gives an empty string, not null.
        return jsonObject.optString("customized_message", "");
    }
}
