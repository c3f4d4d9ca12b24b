/*
 * Singleton that looks up ConnectivityManager methods by name on each call, makes them accessible
 * and invokes them on the context's connectivity service. Each public method pairs findMethod with
 * invokeSafely and a fallback value, either an empty array or 2. The fallback is returned when the
 * method cannot be found or the reflective call fails. No Method object is cached between calls.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

// Calls hidden ConnectivityManager tethering methods through reflection
public class TetheringHelper {
    private static final TetheringHelper instance = new TetheringHelper();

    /**
     * A null method skips the call. Only IllegalAccessException, IllegalArgumentException and
     * InvocationTargetException are caught and printed. An exception thrown by the target method
     * itself arrives wrapped in InvocationTargetException.
     */
    private Object invokeSafely(Context context, Object defaultValue, Method method, Object... args) {
        if (method != null) {
            try {
                return method.invoke((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE), args);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    /**
     * getDeclaredMethod searches only ConnectivityManager's own declarations and needs these exact
     * parameter types. A miss gives null, which invokeSafely treats as "use the fallback".
     */
    private Method findMethod(String name, Class... paramTypes) {
        Method method = null;

        try {
            method = ConnectivityManager.class.getDeclaredMethod(name, paramTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException e) {
            // ignore
        }

        return method;
    }

    private TetheringHelper() {
    }

    public String[] getBluetoothRegexs(Context context) {
        Method method = findMethod("getTetherableBluetoothRegexs");
        return (String[])invokeSafely(context, new String[0], method);
    }

    public String[] getTetherableIfaces(Context context) {
        Method method = findMethod("getTetherableIfaces");
        return (String[])invokeSafely(context, new String[0], method);
    }

    public String[] getUsbRegexs(Context context) {
        Method method = findMethod("getTetherableUsbRegexs");
        return (String[])invokeSafely(context, new String[0], method);
    }

    public String[] getWifiRegexs(Context context) {
        Method method = findMethod("getTetherableWifiRegexs");
        return (String[])invokeSafely(context, new String[0], method);
    }

    public String[] getTetheredIfaces(Context context) {
        Method method = findMethod("getTetheredIfaces");
        return (String[])invokeSafely(context, new String[0], method);
    }

    /**
     * The returned value, or the fallback 2, is discarded. The boxed type is matched against the
     * int parameter when the method is invoked.
     */
    public void stopTethering(Context context, int type) {
        Method method = findMethod("stopTethering", int.class);
        invokeSafely(context, 2, method, type);
    }

    public static TetheringHelper getInstance() {
        return instance;
    }
}
