/*
 * Persists outgoing-call settings (control type, enabled flag, URI and a call-redirection flag)
 * through PrefsHelper under managed_outgoing_call_ keys. Every getter takes the caller's default
 * and hands it to PrefsHelper, and each setter writes the key its getter reads.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class OutgoingCallPolicy2 {

    public static String getControlType(Context context, String def) {
        return PrefsHelper.getString(context, "managed_outgoing_call_control_type", def);
    }

    public static boolean getOutgoingCallEnabled(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_outgoing_call_enabled", def);
    }

    /**
     * The URI is stored as a plain string under its own key and is not parsed here.
     */
    public static String getUri(Context context, String def) {
        return PrefsHelper.getString(context, "managed_outgoing_call_uri", def);
    }

    /**
     * The call-redirection flag has its own key, so changing it never changes the enabled flag,
     * and the reverse holds too.
     */
    public static boolean getUseCallRedirection(Context context, boolean def) {
        return PrefsHelper.getBoolean(context, "managed_outgoing_call_use_call_redirection", def);
    }

    public static void setControlType(Context context, String controlType) {
        PrefsHelper.putString(context, "managed_outgoing_call_control_type", controlType);
    }

    public static void setOutgoingCallEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_outgoing_call_enabled", enabled);
    }

    public static void setUri(Context context, String uri) {
        PrefsHelper.putString(context, "managed_outgoing_call_uri", uri);
    }

    public static void setUseCallRedirection(Context context, boolean useCallRedirection) {
        PrefsHelper.putBoolean(context, "managed_outgoing_call_use_call_redirection", useCallRedirection);
    }
}
