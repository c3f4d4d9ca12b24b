/*
 * Implements the security manager interface by binding to a remote Android service, logging in
 * with a license key to get a command binder, and forwarding each API call to that binder. connect
 * binds and waits up to one second for onServiceConnected to supply the connection-manager binder;
 * login then encrypts the key with a session token and exchanges it for the command binder.
 * ConnectionState keeps both binders and the session flags behind its own lock. Threat listeners
 * share one remote callback, and a lost connection is restored after five seconds unless shutdown
 * has run.
 */
package mdm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.mcafee.android.mdm.sdk.MdmInitTimeoutException;
import com.mcafee.android.mdm.sdk.MdmServiceDeadException;
import com.mcafee.android.mdm.sdk.MdmStateWrongException;
import com.mcafee.mdm.connmgr.IPCSecurityLog;
import com.mcafee.mdm.connmgr.InfectedItem;
import com.mcafee.mdm.connmgr.Threat;

import app.crypto.AesEncryption;
import mdm.connmgr.ipc.MdmCallback;
import mdm.connmgr.ipc.MdmCmd;
import mdm.connmgr.ipc.MdmConnMgr;
import app.util.Logger;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

class MdmManagerImpl implements SecurityManager {

    /**
     * Holds the connection-manager binder, the command object obtained at login, and the logged-in
     * and started flags; every accessor synchronizes on this instance, so the binder thread, the
     * reconnect thread and API callers all see one consistent state.
     */
    class ConnectionState {
        private MdmConnMgr connMgr = null;

        private MdmCmd securityManager = null;

        /**
         * Set only after a successful login and cleared by shutdown; onServiceDisconnected and the
         * reconnect thread read it to decide whether a lost connection should be restored.
         */
        private boolean loggedIn = false;

        private IBinder binder = null;

        /**
         * Records whether start has been sent to the command object; neither setSecurityBinder nor
         * unbind resets it, which is what lets restartManager send start again after a relogin.
         */
        private boolean started = false;

        public synchronized MdmConnMgr getConnMgr() {
            return connMgr;
        }

        public synchronized void setBinder(IBinder binder) {
            this.binder = binder;
            // Deriving connMgr from the binder keeps the two in step, and passing null clears
            // both, which is how connect detects that no connection arrived.
            connMgr = binder == null ? null : MdmConnMgr.Stub.asInterface(binder);
        }

        public synchronized void setLoggedIn(boolean state) {
            loggedIn = state;
        }

        public synchronized MdmCmd getSecurityManager() throws MdmServiceDeadException, MdmStateWrongException {
            // Two separate failures: a missing or dead binder means the service is gone, while a
            // live binder without a command object means login has not succeeded. For example,
            // after onServiceDisconnected clears both binders, callers get
            // MdmServiceDeadException, not MdmStateWrongException.
            if( binder == null || binder != null && (! binder.isBinderAlive()) ) {
                throw new MdmServiceDeadException("Mdm connection manager service is dead.");
            } else if( securityManager == null ) {
                throw new MdmStateWrongException("Mdm security manager isn't initalized.");
            }

            return securityManager;
        }

        public synchronized void setSecurityBinder(IBinder binder) {
            securityManager = binder == null ? null : MdmCmd.Stub.asInterface(binder);
        }

        public synchronized boolean isLoggedIn() {
            return loggedIn;
        }

        public synchronized void startManager() {
            // Sends start at most once while started is false; a RemoteException leaves the flag
            // false, so a later start() call tries again.
            if( securityManager != null  && (! started) ) {
                try {
                    securityManager.start();
                    started = true;
                } catch (RemoteException e) {
                    /* ignore now */
                } 
            }
        }

        public synchronized void shutdownManager() {
            // A RemoteException leaves started true, so a later shutdown tries again.
            if( securityManager != null  && started ) {
                try {
                    securityManager.shutdown();
                    started = false;
                } catch (RemoteException e) {
                    /* ignore now */
                }
            }
        }

        public synchronized void unbind() {
            // Both references are cleared first; unbindService is called only while a binder is
            // held, so a second call does not unbind again.
            connMgr = null;
            securityManager = null;
            if( binder != null ) {
                context.unbindService(serviceConnection);
                binder = null;
            }
        }

        /**
         * Runs after each login. On a first login it does nothing, because started is still false.
         * After a reconnect where start had already been sent, it sends start to the new command
         * object and registers the shared callback again if listeners remain, since the new remote
         * side has no registration. Any exception is swallowed.
         */
        public synchronized void restartManager() {
            if( securityManager == null   || (! started) ) {
                return;
            }

            try {
                securityManager.start();
                
                if( listeners.isEmpty() ) {
                    return;
                } else {
                    registerCallback(callback);
                }
            } catch (RemoteException e) {
                /* ignore now */
            } catch (Exception e) {
                /* ignore now */
            }
        }
    }
    /**
     * Stored by connect, so start() and the reconnect thread can log in again without the caller's
     * help.
     */
    private String licenseKey = null;
    /**
     * Holds the application context, so the binding does not depend on the lifetime of the
     * caller's activity.
     */
    private Context context = null;
    private ConnectionState connection = new ConnectionState();
    /**
     * Raw set of ThreatListener; it is also the lock under which listeners change and the remote
     * callback is registered or unregistered.
     */
    private Set listeners = new HashSet();
    /**
     * A single remote callback shared by all listeners; the same instance must be passed to both
     * register and unregister so the remote side removes what it added.
     */
    private ThreatCallback callback = new ThreatCallback();


    class ThreatCallback extends MdmCallback.Stub
    {
        /**
         * Copies the listeners under the lock so that dispatch runs without holding it; a listener
         * can then call addListener or removeListener from inside a callback without a
         * concurrent-modification error. Returns null, not an empty set, when no one is listening.
         */
        private Set snapshotListeners() {
            Set value = null;
            synchronized(listeners) {
                if( (! listeners.isEmpty()) ) {
                    value = new HashSet();
                    for( Iterator it = listeners.iterator(); it.hasNext(); ) {
                        final ThreatListener e = (ThreatListener)it.next();
                        value.add(e);
                    }
                }

                return value;
            }
        }

        @Override
        public void onError(final int errorCode, final String extraInfo) {
        		// Delivery goes to the snapshot, so a listener removed during dispatch may still
        		// receive this one event.
        		Set  value= snapshotListeners();
        		if ( value != null ) {
        			for( Iterator it = value.iterator(); it.hasNext(); ) {
        				final ThreatListener e = (ThreatListener)it.next();
        				e.onError(errorCode, extraInfo);
        			}
        		}
        	}

        @Override
        public void onInfected(final InfectedItem infectedItem){
        		Set value = snapshotListeners();
        		if ( value != null ) {
        			for( Iterator it = value.iterator(); it.hasNext(); ) {
        				final ThreatListener e = (ThreatListener)it.next();
        				e.onInfected(infectedItem);
        			}
        		} 
        	}

        @Override
        public void onThreat(final Threat threat) {
        		Set value = snapshotListeners();
        		if ( value != null ) {
        			for( Iterator it = value.iterator(); it.hasNext(); ) {
        				final ThreatListener e = (ThreatListener)it.next();
        				e.onThreat(threat);
        			}
        		} 
        	}
    }

    MdmManagerImpl(Context context) {
        if( context == null ) {
        		// A null context is logged and rejected before any state is set.
        		Logger.debug("MDM", describeCaller() + "Constructor failed with null context.");
            throw new InvalidParameterException();
        }

        this.context = context.getApplicationContext();
    }

    String describeCaller() {
        // Builds a log prefix from the process id, the thread id and the file, line, class and
        // method of the stack frame at index 3; which method that frame belongs to depends on how
        // many runtime frames sit above this one.
        StackTraceElement caller  = Thread.currentThread().getStackTrace()[3];
        return "Pid: " + Process.myPid() + " Tid: "
                + Thread.currentThread().getId() + " File: "
                + caller.getFileName() + ", Line: "
                + caller.getLineNumber() + ", :"
                + caller.getClassName() + "::"
                + caller.getMethodName()
                ;
    }

    private List toLogEntries(List logs) {
        // Copies each remote IPCSecurityLog into a SecurityLogEntryImpl in list order and logs
        // each one as it goes.
        List entries = new ArrayList(logs.size());
        for( Iterator it = logs.iterator(); it.hasNext();) {
            IPCSecurityLog log = (IPCSecurityLog)it.next();
            Logger.debug("MDM", describeCaller() + "Time = " + log.b()
                + "Desc = " + log.a());
            entries.add(new SecurityLogEntryImpl(log.b(), log.a()));
        }

        return entries;
    }

    private void validateSchedule(int type, int dayOfWeek, int hour, int min) {
        // Accepts only type 0 or 1, day 0–6, hour 0–23 and minute 0–59, because && binds tighter
        // than ||. For example, (1, 6, 23, 59) passes, while (2, 0, 0, 0) or (0, 7, 0, 0) is
        // logged and fails with IllegalArgumentException before any remote call.
        if( (((type != 0) && (type != 1) || (dayOfWeek < 0) || (dayOfWeek > 6)))
            ||  (hour < 0 || hour > 23)
            || (min < 0 || min > 59)) {

            Logger.debug("MDM", describeCaller() + " Argument wrong interval = " + type
                + " weeDay = " + dayOfWeek + " hour = " + hour + " minute = " + min);

            throw new IllegalArgumentException();
        }
    }

    private void registerCallback(MdmCallback callback)
        throws RemoteException, MdmServiceDeadException, MdmStateWrongException
    {
        // Both callback helpers go through getSecurityManager, so they throw instead of acting
        // when the service is dead or login has not completed.
        connection.getSecurityManager().registerCallback(callback);
    }

    private void unregisterCallback(MdmCallback callback)
        throws RemoteException, MdmServiceDeadException, MdmStateWrongException
    {
        connection.getSecurityManager().unregisterCallback(callback);
    }


    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        	    Logger.debug("MDM", describeCaller() + "MDM service connected");

            // The binder is stored before notify, so the thread woken in connect already sees the
            // connection manager; notify must hold this instance's monitor, the same one connect
            // waits on.
            connection.setBinder(service);

            synchronized(MdmManagerImpl.this) {
                MdmManagerImpl.this.notify();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        	Logger.debug("MDM", describeCaller() + "MDM service disconnected.");
            // Both binders are dropped, so command calls fail fast with MdmServiceDeadException
            // until a reconnect succeeds.
            connection.setBinder(null);
            connection.setSecurityBinder(null);

            if( connection.isLoggedIn() ) {
            	
                // The reconnect runs on its own thread because connect blocks for up to a second
                // waiting for a connection callback, and ServiceConnection callbacks arrive on the
                // main thread.
                new Thread() {
                    @Override
                    public void run()  {
                        try {
                            Thread.sleep(5 * 1000);   // wait 5 seconds to do reconnection

                            // shutdown() may have run during the wait.
                            if( ! connection.isLoggedIn() ) {
                                return;
                            }

                            // Reuses the stored license key; a refused login only makes connect
                            // return false, and that result is ignored here.
                            connect(licenseKey);
                        } catch (InterruptedException e) {
                            /* ignore now */
                        } catch( MdmInitTimeoutException e) {
                        	    Logger.debug("MDM", describeCaller() + "MDM connect to service time out in 1000ms.");
                        }
                    }
                }.start();

            }
        }
    };


    private void bindService() {
        try {
            // Binds twice with the same ServiceConnection, first with the service URI as intent
            // data and then without it. Exceptions from either attempt are swallowed, so a failed
            // bind shows up only as connect's timeout.
            Intent serviceIntent = new Intent (
                    "com.mcafee.mdm.connmgr.IMdmConnMgr");
            serviceIntent.setData (MdmServiceInfo.getServiceUri());
            serviceIntent.setPackage(MdmServiceInfo.getPackageName());
            context.bindService (serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        catch (Exception e) {
            /* ignore now */
        }
        try {
            Intent serviceIntent = new Intent (
                    "com.mcafee.mdm.connmgr.IMdmConnMgr");
            serviceIntent.setPackage(MdmServiceInfo.getPackageName());
            context.bindService (serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            /* ignore now */
        }
    }
//-------------------start of SecurityManager implementation ---------

    @Override
    public void clearThreats() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    // Every command method follows this pattern: getSecurityManager throws
    	    // MdmServiceDeadException or MdmStateWrongException before any remote call is made,
    	    // and otherwise the call is forwarded unchanged to the remote command object.
    	    Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().stop();
    }

    @Override
    public void setScanSchedule(int type, int dayOfWeek, int hour, int minute) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());

    	    // Validation runs before getSecurityManager, so bad arguments fail with
    	    // IllegalArgumentException even while the service is down.
    	    validateSchedule(type, dayOfWeek, hour, minute);

        connection.getSecurityManager().setSchedule(type, dayOfWeek, hour, minute);
    }

    @Override
    public boolean isScanEnabled() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());

        return connection.getSecurityManager().isReady();
    }

    @Override
    public Long getLastScanTime() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());

        return connection.getSecurityManager().getTimestamp();
    }

    @Override
    public void setRealTimeScan(boolean enable) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().setNetworkAccess(enable);
    }

    @Override
    public List getSecurityLogs(Locale locale) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
	    	Logger.debug("MDM", "" + describeCaller());

	    	// The locale is checked before the service is contacted; its language, country and
	    	// variant are then sent as separate strings.
	    	if( locale == null ) {
	    		throw new IllegalArgumentException();
	    	}

        List logs = connection.getSecurityManager().querySecurityLogs(
            locale.getLanguage(), locale.getCountry(), locale.getVariant() );

        return toLogEntries(logs);
    }

    @Override
    public void removeListener(ThreatListener listener)  {
        if( listener == null ) {
            throw new IllegalArgumentException("listener should not be null!");
        }

        // Removal and the decision to unregister happen under the same lock that addListener uses,
        // so a concurrent add cannot register between the emptiness check and the unregister. The
        // callback is unregistered whenever the set ends up empty, even if this listener was never
        // present; failures are only printed.
        synchronized(listeners) {
            if( listeners.contains(listener) ) {
                listeners.remove(listener);
            }

            if( !listeners.isEmpty() ) {
                return;
            }
            try {
                unregisterCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
                
            }
        }
    }

    @Override
    public void startUpdate() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().init();
    }

    @Override
    public void addListener(ThreatListener listener) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	if( listener == null ) {
    		throw new IllegalArgumentException("listener should not be null!");
    	}

        synchronized(listeners) {
            // The remote callback is registered only for the first listener. If registration
            // throws, the listener is not added and the set stays empty, so the next addListener
            // tries to register again.
            if( listeners.isEmpty() ) {
                registerCallback(callback);
            }
            listeners.add(listener);
        }
    }

    @Override
    public void setAutoUpdate(boolean enable) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().setDataAccess(enable);
    }

    boolean connect(String licenseKey) throws MdmInitTimeoutException {
        Logger.debug("MDM", "" + describeCaller());
        
        // Saved before binding, so the reconnect thread and start() can repeat the login later.
        this.licenseKey = licenseKey;

        bindService();
        try {
            synchronized(this) {
                // Wakes early when onServiceConnected calls notify. If that callback ran before
                // this wait began, the notify is missed and the full second passes, but the check
                // below still succeeds because it reads the stored binder rather than relying on
                // the wake-up.
                this.wait(1000);
            }
        } catch (InterruptedException e) {
        	    Logger.errorWithTag("MDM", describeCaller() + "MDM client thread is interrupted.", e);
        }

        // A connection manager that is still null after the wait means no connection arrived
        // within 1000 ms.
        if( connection.getConnMgr() == null ) {
        		Logger.debug("MDM", describeCaller() + "MDM connect to service time out in 1000ms.");
            throw new MdmInitTimeoutException("MDM connect to service time out in 1000ms.");
        }

        // Returns login's result; a refused key gives false, and the binding has already been
        // released.
        return login(licenseKey);
    }

    @Override
    public void setProtectionEnabled(boolean enable) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().setCellularAccess(enable);
    }

    @Override
    public boolean isRunning() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        Logger.debug("MDM", "" + describeCaller());
        return connection.getSecurityManager().isRunning();
    }

    @Override
    public boolean isProtectionActive() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
        Logger.debug("MDM", "" + describeCaller());
        return connection.getSecurityManager().isConnected();
    }

    @Override
    public String getVersion() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	Logger.debug("MDM", "" + describeCaller());
        return connection.getSecurityManager().getVersion();
    }

    @Override
    public void enableProtection() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	Logger.debug("MDM", "" + describeCaller());
	    connection.getSecurityManager().refresh();
    }

    @Override
    public void disableProtection() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().reload();
    }

    @Override
    public void stopProtection() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	Logger.debug("MDM", "" + describeCaller());
        connection.getSecurityManager().pause();
    }

    @Override
    public void shutdown() {
        Logger.debug("MDM", "" + describeCaller());
        // Cleared first so that a pending reconnect thread, which checks the flag again after its
        // sleep, gives up instead of reconnecting.
        connection.setLoggedIn(false);
        try {
            // Unregistering and clearing happen under the listener lock, so an addListener racing
            // with shutdown cannot register between the two steps.
            synchronized(listeners) {
                unregisterCallback(callback);
                listeners.clear();
            }

            connection.shutdownManager();
            connection.unbind();
        } catch (RemoteException e) {
            Logger.errorWithTag("MDM", describeCaller(), e);
        } catch (MdmServiceDeadException e) {
        	Logger.errorWithTag("MDM", describeCaller(), e);
        } catch (MdmStateWrongException e) {
        		Logger.errorWithTag("MDM", describeCaller(), e);
	    } 

    }

    private boolean login(String licenseKey) {
        try {

            // Encrypts the license key with a session token from the connection manager and
            // exchanges the result for the command binder; a null binder means the key was
            // refused. Both failure paths, including any exception thrown here, unbind, so connect
            // can later start again from scratch.
            String key = AesEncryption.encrypt(licenseKey, connection.getConnMgr().getSessionToken());
            IBinder managerBinder = connection.getConnMgr().getServiceBinder(key);
            connection.setSecurityBinder(managerBinder);

            if( managerBinder != null ) {
            		Logger.debug("MDM", describeCaller() + "MDM client login successfully.");

                // Marking the session logged in is what makes a later disconnect schedule an
                // automatic reconnect.
                connection.setLoggedIn(true);

                // restart Security manager when reconnect
                connection.restartManager();

                return true;
            } else {
            		Logger.debug("MDM", describeCaller() + "MDM client login fail.");
                connection.unbind();

                return false;
            }

           
        } catch (Exception e) {
        	    Logger.errorWithTag("MDM", describeCaller() + "Exception happened during login!", e);
            connection.unbind();

            return false;
        }
    }

    @Override
    public void start() throws MdmInitTimeoutException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());

    		MdmCmd smg = null;
        try {
        		// Both lookup failures, a dead service or a missing command object, are only
        		// logged here so that either one leads to a fresh connect with the stored key.
        		smg = connection.getSecurityManager();
        } catch (MdmServiceDeadException | MdmStateWrongException e) {
        		Logger.errorWithTag("MDM", describeCaller(), e);
        }

        if( smg == null ) {
        	   // security manager unavailable: connect again before starting it
        	   if( ! connect(licenseKey) ) {
        	       throw new MdmStateWrongException("Mdm security manager isn't initalized.");
        	   }
        }

        // Does nothing if already started. A failed reconnect has already thrown
        // MdmInitTimeoutException, or MdmStateWrongException when the login was refused.
        connection.startManager();
    }

    @Override
    public void setUpdateSchedule(int type, int dayOfWeek, int hour, int minute) throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());

    	    // Uses the same range checks as setScanSchedule but forwards to applySchedule on the
    	    // command object.
    	    validateSchedule(type, dayOfWeek, hour, minute);

        connection.getSecurityManager().applySchedule(type, dayOfWeek, hour, minute);
    }

    @Override
    public String getStatus() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    	    Logger.debug("MDM", "" + describeCaller());

        return connection.getSecurityManager().getStatus();
    }

    @Override
    public boolean isLicensed() throws RemoteException, MdmServiceDeadException, MdmStateWrongException {
    		Logger.debug("MDM", "" + describeCaller());
	    return connection.getSecurityManager().isLicensed();
  }
}
