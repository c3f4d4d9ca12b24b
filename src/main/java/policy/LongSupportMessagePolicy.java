/*
 * Stores a long support message and its enabling flag through PrefsHelper. Unlike the other policy
 * keys, these two carry no managed_ prefix: enable_long_support_message and long_support_message.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class LongSupportMessagePolicy {

    public static boolean getLongSupportEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "enable_long_support_message", def);
    }

    /**
     * The message text is returned as stored, and the flag is read separately, so callers check
     * both.
     */
    public static String getLongSupportMessage(Context context, String def) {
        return PrefsHelper.getString(context, "long_support_message", def);
    }

    public static void setLongSupportEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "enable_long_support_message", enabled);
    }

    public static void setLongSupportMessage(Context context, String longSupportMessage) {
        PrefsHelper.putString(context, "long_support_message", longSupportMessage);
    }
}
