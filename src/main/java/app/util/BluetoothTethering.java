/*
 * Singleton that reaches the hidden Bluetooth PAN profile through reflection to ask whether
 * Bluetooth tethering is on. initialize must run first: it builds a proxy with a no-op service
 * listener and looks up the needed methods. isTetheringOn returns false until both the proxy and
 * its method are set.
 */
package app.util;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BluetoothTethering {

    private static final BluetoothTethering instance = new BluetoothTethering();

    public static BluetoothTethering getInstance(){
        return instance;
    }

    private Context context;

    /**
     * The proxy and methods we rely on using reflection
     */
    private Object panProxy;
    private Method isTetheringOnMethod;
    private Method setTetheringMethod;

    private BluetoothTethering(){

    }

    public void initialize(Context ctxt){
        context = ctxt;
        try {
            // Any failure in these steps is swallowed and leaves the later fields null. For
            // example, if the proxy is built but the isTetheringOn lookup fails, queries still
            // return false.
            Class<?> pan = Class.forName("android.bluetooth.BluetoothPan");
            Constructor<?> ctor = pan.getDeclaredConstructor(Context.class, BluetoothProfile.ServiceListener.class);
            ctor.setAccessible(true);
            panProxy = ctor.newInstance(ctxt, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {}

                @Override
                public void onServiceDisconnected(int i) {}
            });
            setTetheringMethod = pan.getDeclaredMethod("setBluetoothTethering", Boolean.TYPE);
            setTetheringMethod.setAccessible(true);
            isTetheringOnMethod = pan.getDeclaredMethod("isTetheringOn");
            isTetheringOnMethod.setAccessible(true);
        } catch (Throwable e){}
    }

    public boolean isTetheringOn() throws InvocationTargetException {
        if ((panProxy == null) || (isTetheringOnMethod == null)){
            return false;
        }
        try {
            // A failure inside the invoked method reaches the caller as InvocationTargetException;
            // only access errors are turned into false.
            return (Boolean)isTetheringOnMethod.invoke(panProxy);
        } catch(IllegalAccessException e) {
            return false;
        }
    }
}
