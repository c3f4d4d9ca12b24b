package policy;

import android.content.Context;

import app.util.PrefsHelper;

/**
 * Settings for installs from unknown sources, each under one fixed key. The key strings are what
 * gets persisted, so renaming one leaves earlier values unread.
 */
public abstract class UnknownSourcesPolicy2 {

    private static final String MANAGED_UNKNOWN_SOURCES_INSTALL_CONTROL_TYPE = "managed_unknown_sources_install_control_type";
    private static final String MANAGED_UNKNOWN_SOURCES_INSTALL_ENABLED = "managed_unknown_sources_install_enabled";
    private static final String MANAGED_UNKNOWN_SOURCES_INSTALL_URI = "managed_unknown_sources_install_uri";


    /**
     * 알 수 없는 소스 제한 설정값을 반환한다.
     *
     * @param context Context
     * @param def 기본값
     * @return String
     */
	public static String getUnknownSourcesInstallControlType(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_UNKNOWN_SOURCES_INSTALL_CONTROL_TYPE, def);
	}


    /**
     * 알 수 없는 소스 제한 활성화 여부를 반환한다.
     *
     * @param context Context
     * @param def 기본값
     * @return boolean
     */
	public static boolean isUnknownSourcesInstallEnabled(Context context, boolean def) {
		// def is handed to PrefsHelper as the fallback when the flag is unset.
		return PrefsHelper.getBoolean(context, MANAGED_UNKNOWN_SOURCES_INSTALL_ENABLED, def);
	}


    /**
     * 알 수 없는 소스 URI를 반환한다.
     *
     * @param context Context
     * @param def 기본값
     * @return String
     */
	public static String getUnknownSourcesInstallUri(Context context, String def) {
		return PrefsHelper.getString(context, MANAGED_UNKNOWN_SOURCES_INSTALL_URI, def);
	}


    /**
     * 알 수 없는 소스 설정값을 저장한다.
     *
     * @param context Context
     * @param value 저장할 값
     */
	public static void setUnknownSourcesInstallControlType(Context context, String value) {
		PrefsHelper.putString(context, MANAGED_UNKNOWN_SOURCES_INSTALL_CONTROL_TYPE, value);
	}


    /**
     * 알 수 없는 소스 값을 저장한다.
     *
     * @param context Context
     * @param value 저장할 값
     */
	public static void setUnknownSourcesInstallEnabled(Context context, boolean value) {
		PrefsHelper.putBoolean(context, MANAGED_UNKNOWN_SOURCES_INSTALL_ENABLED, value);
	}


    /**
     * 알 수 없는 소스 URI 값을 저장한다.
     *
     * @param context Context
     * @param value 저장할 값
     */
	public static void setUnknownSourcesInstallUri(Context context, String value) {
		// Writes the same key that getUnknownSourcesInstallUri reads.
		PrefsHelper.putString(context, MANAGED_UNKNOWN_SOURCES_INSTALL_URI, value);
	}
}
