package mdm;

import android.content.Context;
import android.os.Looper;

import app.util.Logger;

/** Factory class for creating Security Manager */
abstract public class SecurityManagerFactory
{
	/**
	 * Get Security manager.
	 * Must not be called in the main thread; it blocks while connecting to the service.
	 */
    public static SecurityManager getManager(Context context, String licenseKey) throws Exception
    {
    	if( context == null || licenseKey == null ) {
    		throw new IllegalArgumentException();
    	}

    	// Compares thread ids because connect() waits up to a second for onServiceConnected. That
    	// callback arrives on the main thread, so waiting there would always time out.
    	long mtid = Looper.getMainLooper().getThread().getId();
    	long tid = Thread.currentThread().getId();
    	Logger.debug("mdm.sdk.McAfeeSecurity", "mainTid = " + mtid + " myTid = " + tid);
    	if( tid == mtid ) {
            throw new Exception("getManager can't be called in application main thread!");
    	}

        MdmManagerImpl manager = new MdmManagerImpl(context);
        // A bind that never completes throws MdmInitTimeoutException. A false return means login
        // was refused.
        if (! manager.connect(licenseKey)) {
            Logger.debug("mdm.sdk.McAfeeSecurity", "Initialize security manager failed!");
            throw new Exception("Initialize security manager failed!");
        }

        return manager;
    }
}
