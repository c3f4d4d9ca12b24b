/*
 * Writes the work credentials control type and enabled flag through PrefsHelper under
 * managed_work_credentials_ keys; this class offers setters only.
 */
package policy;

import android.content.Context;
import app.util.PrefsHelper;

public abstract class WorkCredentialsPolicy2 {

    public static void setControlType(Context context, String cType) {
        PrefsHelper.putString(context, "managed_work_credentials_control_type", cType);
    }

    public static void setCredentialsEnabled(Context context, boolean enabled) {
        PrefsHelper.putBoolean(context, "managed_work_credentials_enabled", enabled);
    }
}
