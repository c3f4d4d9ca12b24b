package app.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Tells a development build of the app from a release build.
 */
public abstract class PackageChecker {

    /**
     * True when the installed app was built debuggable.
     */
    public static boolean isDevBuild(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
