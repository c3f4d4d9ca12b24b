/*
 * Records, once at construction, which app is in the foreground. It picks the best source
 * available: the names the accessibility service publishes first, then the usage-stats foreground
 * component, then only the foreground process name. Any field that the chosen source cannot fill
 * keeps the placeholder "unknown", and the getters return whatever was captured.
 */
package app.util;

import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;
import com.syneren.android.mdm.service.SynerenAccessibilityService;

public class CurrentAppInfo {
    private int rank = -1;
    private String packageName = "unknown";
    private String className = "unknown";

    public CurrentAppInfo(Context context) {
        if (AppUtil.isAccessibilityServiceActive(context)) {
            className = SynerenAccessibilityService.currentClassName;
            packageName = SynerenAccessibilityService.currentPackageName;
        } else if (AppUtil.hasUsageStatsPermission(context)) {
            ComponentName componentName = ActivityLauncher.getForegroundComponent(context);
            // A null component leaves both fields at "unknown".
            if (componentName != null) {
                className = componentName.getClassName();
                packageName = componentName.getPackageName();
            }
        } else {
            // Without usage-stats access only a process name is known. It is stored as the package
            // name, and the class stays "unknown".
            String foregroundProcessName = ActivityLauncher.getForegroundProcessName(context);
            if (TextUtils.isEmpty(foregroundProcessName)) {
                packageName = "unknown";
                className = "unknown";
            } else {
                packageName = foregroundProcessName;
                className = "unknown";
            }
        }
    }

    /**
     * Returns true exactly when AppStatus reports an activity of the given package as showing.
     */
    public boolean isPackageAllowed(int appDenyMode, String packageName) {
        boolean isAllowed;
        isAllowed = SynerenApplication.AppStatus.isActivityShowing(packageName);
        if (isAllowed) {
            return true;
        }

        return false;
    }

    public String getClassName() {
        return className;
    }

    public String getPackageName() {
        return packageName;
    }
}
