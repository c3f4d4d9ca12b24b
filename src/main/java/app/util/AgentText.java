/*
 * Static helpers that wrap text between a fixed marker string and Base64-encode it, undo that
 * wrapping, and turn a JSON array into a list of strings.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public abstract class AgentText {
    public static String decode(String value) {
        byte[] data = Base64.decode(value, 0);
        // Every occurrence of the marker is removed, not just the outer pair. new String(data)
        // uses the platform default charset, which matches encode's getBytes().
        return (new String(data)).replaceAll("syneren-agent", "");
    }

    public static String encode(String value) {
        // Null or empty input gives an empty string, not an encoded pair of markers.
        if (TextUtils.isEmpty(value)) {
            return "";
        }

        value = "syneren-agent" + value + "syneren-agent";
        return Base64.encodeToString(value.getBytes(), 0);
    }

    public static List parseJsonList(String json) {
        List list = new ArrayList();

        // Malformed JSON is printed and swallowed, so the caller gets an empty list instead of an
        // exception.
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONArray ary = new JSONArray(json);
                int len = ary.length();
                for (int i = 0; i < len; ++i) {
                    list.add(ary.getString(i));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return list;
    }
}
