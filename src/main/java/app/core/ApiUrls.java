package app.core;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * URLs of the management server's API. Each is the server chosen in SettingsActivity (the
 * "server" preference, an https URL) followed by the path of the call.
 */
public abstract class ApiUrls {

    /**
     * The stored server URL without a trailing slash; empty while no server has been chosen.
     */
    private static String getBaseUrl(Context context) {
        String server = PrefsHelper.getString(context, "server", "");
        if (server == null) {
            return "";
        }
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private static String url(Context context, String path) {
        return getBaseUrl(context) + path;
    }

    public static String getAeDevicesUrl(Context context) {
        return url(context, "/ae_devices");
    }

    public static String getAuthTokenUrl(Context context) {
        return url(context, "/auth_token");
    }

    public static String getCallLogsUrl(Context context) {
        return url(context, "/call_logs");
    }

    public static String getFirebaseTokenUrl(Context context) {
        return url(context, "/firebase_token");
    }

    public static String getInitialProfileUrl(Context context) {
        return url(context, "/initial_profile");
    }

    /**
     * The attestation PUT appends "/" and the integrity id to this URL.
     */
    public static String getIntegritiesUrl(Context context) {
        return url(context, "/integrities");
    }

    public static String getPushTokenUrl(Context context) {
        return url(context, "/push_token");
    }

    public static String getReadyUrl(Context context) {
        return url(context, "/ready");
    }

    public static String getRegisterUrl(Context context) {
        return url(context, "/register");
    }

    public static String getRegisterV2Url(Context context) {
        return url(context, "/register_v2");
    }

    public static String getRegisteredUrl(Context context) {
        return url(context, "/registered");
    }

    public static String getRegisteredV2Url(Context context) {
        return url(context, "/registered_v2");
    }

    public static String getResultUrl(Context context) {
        return url(context, "/result");
    }

    public static String getUserNoteUrl(Context context) {
        return url(context, "/user_note");
    }

    public static String getWorkSmartsUrl(Context context) {
        return url(context, "/work_smarts");
    }

    public static String getUsageRequestsUrl(Context context) {
        return url(context, "/usage_requests");
    }
}
