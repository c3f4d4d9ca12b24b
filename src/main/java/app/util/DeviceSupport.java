package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.UserManager;

/**
 * Whether the server and the anti-malware download can be reached now, and whether the current
 * Android user may register the device.
 */
public abstract class DeviceSupport {

    /**
     * True while the active network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The anti-malware app is downloaded from its web page, so it can be offered only online.
     */
    public static boolean isDeviceSupported(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Only the device's system (owner) user may register.
     */
    public static boolean isUserAuthorized(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Each user's uids start at a multiple of 100000; user 0 is the owner.
            return android.os.Process.myUid() / 100000 == 0;
        }
        UserManager userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
        return userManager != null && userManager.isSystemUser();
    }
}
