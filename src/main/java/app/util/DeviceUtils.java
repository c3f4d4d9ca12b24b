/*
 * Static device-state queries: storage paths and mount state, device and account identifiers, lock
 * and SIM state, permission to install from unknown sources, and a root check that tries to start
 * su. Each method reads platform services or files at call time and keeps no state. The one
 * exception is checkRootedTwice, which writes its results into the array the caller passes.
 */
package app.util;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.syneren.android.mdm.SynerenApplication;

import java.io.File;
import java.io.IOException;

public abstract class DeviceUtils {
    public static boolean isExternalStoragePath(String path) {
        File f = Environment.getExternalStorageDirectory();
        if (f == null) {
            return false;
        } else {
            String storagePath = f.getPath();
            if (!TextUtils.isEmpty(storagePath) && !TextUtils.isEmpty(path)) {
                // Only the exact primary external storage path matches. A subdirectory, such as
                // that path plus "/Download", returns false, as do empty inputs.
                return path.equals(storagePath);
            } else {
                return false;
            }
        }
    }

    public static String getAndroidId(Context context) {
        // Read fresh from secure settings on every call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Google アカウントを取得する
     */
    public static Account getGoogleAccount(Context context) {
        // Returns the first account of type com.google in AccountManager's order, or null when
        // there is none or the list is null.
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccounts();

        Account mAcct = null;
        if (accounts != null) {
            for (Account account : accounts) {
                // "com.google" メールの場合のみ
                if (!TextUtils.isEmpty(account.type) && account.type.equals("com.google")) {
                    mAcct = account;
                    break;
                }
            }
        }

        return mAcct;
    }
    // Build.SERIALを使用するため注意
    public static String getSerialNumber(Context context) {
        // Below Oreo the result is Build.SERIAL. On Oreo and later it is Build.getSerial() only
        // when READ_PHONE_STATE is granted, and Build.UNKNOWN otherwise. If either exception is
        // thrown, it stays empty.
        String deviceId = "";
        try {
            if(!DeviceCapabilities.isOreoOrLater()) {
                deviceId = Build.SERIAL;
            } else {
                if(SynerenApplication.AppStatus.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    deviceId = Build.getSerial();
                } else {
                    deviceId = Build.UNKNOWN;
                }
            }
        } catch (SecurityException e) {
            Logger.error(e.getMessage());
        } catch(Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    // ロック画面の状態を判定
    public static boolean isKeyguardLocked(Context context){
        KeyguardManager keyguardManager = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // The result is the platform's restricted-input keyguard state, unchanged.
        boolean mode = keyguardManager.inKeyguardRestrictedInputMode();
        if (mode == true) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * デバイスがrootedかを判定する
     *
     * @return false:健全なデバイス true:危険なデバイス
     */
    public static boolean isDeviceRooted() {
        try {
            // suコマンドを実行 su無いと直ぐにIOExseptionを吐く
            if (Runtime.getRuntime().exec("su") == null) {
                return false;
            }
        } catch (IOException e1) {
            Logger.info("safe (deveice not rooted)");
            // 例外
            return false;
        }
        // 怪しい
        Logger.error("alart (deveice rooted)");
        return true;
    }

    /**
     * rootの判定を2回行う
     * 2回連結して判定する
     *
     * @param isRootDevices 各回の判定結果
     * @return false:健全なデバイス true:危険なデバイス
     */
    public static boolean checkRootedTwice(boolean[] isRootDevices){
        //true:応答した false：応答しない
        boolean ret = false;
        // The caller must pass an array of at least two elements; both slots are overwritten with
        // the two results, taken 500 ms apart.
        isRootDevices[0] = DeviceUtils.isDeviceRooted();
        try {
            // An interrupt during the pause is ignored, and the second check runs anyway.
            Thread.sleep(500);
        } catch (InterruptedException e) {
        }
        isRootDevices[1] = DeviceUtils.isDeviceRooted();
        //2回連結して判定する
        if( isRootDevices[0] && isRootDevices[1]){
            // Both checks must report rooted: one true and one false gives false.
            ret = true;
        }
        return ret;
    }

    // 外部ストレージの状態のチェック
    public static boolean isExternalStorageMounted(String path) {
        // An empty or null path checks the primary external storage state, true only for
        // MEDIA_MOUNTED. A given path counts as mounted when it exists and is both readable and
        // writable.
        if (TextUtils.isEmpty(path)) {
            String storageState = Environment.getExternalStorageState();
            if (TextUtils.isEmpty(storageState)) {
                return false;
            } else {
                if (storageState.equals(Environment.MEDIA_MOUNTED)) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            File f = new File(path);
            try {
                if (f.exists() && f.canRead() && f.canWrite()) {
                    return true;
                }
            } catch (SecurityException e) {
                // A SecurityException while probing the path is logged and the method returns
                // false.
                String message = "check ext storage mounted:" + (e.getMessage() == null ? "Fail" : e.getMessage());
                Logger.warn(message);
            }
            return false;
        }
    }

    public static boolean canInstallUnknownApps(Context context) {
        boolean result = false;
        // Oreo and later ask PackageManager whether this app may request installs. Older releases
        // read the global install_non_market_apps setting, where a missing value defaults to 0 and
        // gives false.
        if (DeviceCapabilities.isOreoOrLater()) {
            PackageManager pm = context.getPackageManager();
            result = pm.canRequestPackageInstalls();
        } else {
            result = (Settings.Secure.getInt(context.getContentResolver(),
                    "install_non_market_apps", 0) > 0);
        }
        return result;
    }

    public static boolean hasScreenLock(Context context) {
        // The result comes only from the SIM state: true for unknown or ready, false for any other
        // state, such as absent or PIN required.
        int nSimState = PhoneInfo.getSimState2(context);
        if ((nSimState == TelephonyManager.SIM_STATE_UNKNOWN)
                || (nSimState == TelephonyManager.SIM_STATE_READY)) {
            return true;
        }
        return false;
    }

}
