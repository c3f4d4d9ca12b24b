package com.syneren.android.mdm.service;

/**
 * Binder interface of the profile-owner service in the COMP work profile, called from the device
 * owner through ServiceConnector. The stub receives calls and the proxy sends them; both sides must
 * share DESCRIPTOR and the transaction codes. All calls are two-way: the caller blocks until the
 * remote method returns, and an exception thrown there comes back to it.
 */
public interface IProfileOwnerService extends android.os.IInterface {
    /**
     * Adds the named user restriction in the work profile.
     */
    void setPolicy(String restriction) throws android.os.RemoteException;

    /**
     * Clears the named user restriction in the work profile.
     */
    void setAccountName(String restriction) throws android.os.RemoteException;

    /**
     * Disables (true) or allows (false) screen capture in the work profile.
     */
    void setDebug(boolean disabled) throws android.os.RemoteException;

    /**
     * Sets the keyguard disabled features of the work profile.
     */
    void setMode(int features) throws android.os.RemoteException;

    /**
     * Applies the account-type lists in the work profile; the result comes back through the
     * callback.
     */
    void setAppPolicy(boolean hasBlocked, java.util.List blockedAccountTypes, java.util.List allowedAccountTypes, java.util.List accountTypes, ProfileOwnerServiceCallback callback)
            throws android.os.RemoteException;

    /**
     * Shows the add-account notification with the given id and message in the work profile.
     */
    void setFlag(int notifyId, String message) throws android.os.RemoteException;

    /**
     * Applies the account policy bundle (key account_modify_data) in the work profile.
     */
    void updateSettings(android.os.Bundle accountPolicy) throws android.os.RemoteException;

    /**
     * Removes the work profile.
     */
    void reportStatus() throws android.os.RemoteException;

    /**
     * Returns the work Google Play account name, or an empty string while there is none.
     */
    String getDeviceId() throws android.os.RemoteException;

    /**
     * Adds the managed Google Play account with the auth token. The account name comes back
     * through onPolicyResult.
     */
    void sendCommand(android.os.Bundle restrictions, String token, ProfileOwnerServiceCallback callback)
            throws android.os.RemoteException;

    /**
     * Locks the work profile now.
     */
    void lockScreen() throws android.os.RemoteException;

    /**
     * Writes one string app restriction of the package in the work profile.
     */
    void addRule(String packageName, String key, String value) throws android.os.RemoteException;

    /**
     * Returns the work account name known now, and reports a later one through
     * onMessageReceived.
     */
    String fetchStatus(ProfileOwnerServiceCallback callback) throws android.os.RemoteException;

    /**
     * Removes one app restriction of the package in the work profile.
     */
    void setProperty(String packageName, String key) throws android.os.RemoteException;

    /**
     * Installs a certificate (mode 1 PKCS#12 client credential, 0 CA; data in Base64).
     */
    boolean installCertificate(int mode, String data, String password)
            throws android.os.RemoteException;

    /**
     * Removes a certificate installed by installCertificate.
     */
    boolean removeCertificate(int mode, String data, String password)
            throws android.os.RemoteException;

    /**
     * Reports the work profile's GSF android id through onMessageReceived.
     */
    void requestGsfAndroidId(ProfileOwnerServiceCallback callback)
            throws android.os.RemoteException;

    /**
     * Whether usage access is granted to the app in the work profile.
     */
    boolean isUsageStatsEnabled() throws android.os.RemoteException;

    /**
     * Registers a callback that gets onEnabledChanged when usage access changes.
     */
    void registerCallback(ProfileOwnerServiceCallback callback) throws android.os.RemoteException;

    /**
     * Applies the work password bundle (PasswordBundleBuilder keys); onCompleted follows.
     */
    void setPasswordPolicy(android.os.Bundle policy, ProfileOwnerServiceCallback callback)
            throws android.os.RemoteException;

    /**
     * Reports the work password policy as a bundle through onResultBundle.
     */
    void getPasswordPolicy(ProfileOwnerServiceCallback callback) throws android.os.RemoteException;

    /**
     * Enables all system apps in the work profile.
     */
    void enableAllSystemApps() throws android.os.RemoteException;

    /**
     * Returns the work profile's installed applications as a JSON array string.
     */
    String getApplicationsInfo() throws android.os.RemoteException;

    /**
     * Sets the runtime permission grant state of the package in the work profile.
     */
    void setPermissionGrantState(String packageName, String permission, int grantState)
            throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements IProfileOwnerService {
        private static final String DESCRIPTOR = "com.syneren.android.mdm.service.IProfileOwnerService";

        /**
         * Codes identify methods on the wire; add new ones at the end without renumbering.
         */
        static final int TRANSACTION_setPolicy = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_setAccountName = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_setDebug = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_setMode = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_setAppPolicy = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_setFlag = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_updateSettings = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_reportStatus = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_getDeviceId = android.os.IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_sendCommand = android.os.IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_lockScreen = android.os.IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_addRule = android.os.IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_fetchStatus = android.os.IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_setProperty = android.os.IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_installCertificate = android.os.IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_removeCertificate = android.os.IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_requestGsfAndroidId = android.os.IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_isUsageStatsEnabled = android.os.IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_registerCallback = android.os.IBinder.FIRST_CALL_TRANSACTION + 18;
        static final int TRANSACTION_setPasswordPolicy = android.os.IBinder.FIRST_CALL_TRANSACTION + 19;
        static final int TRANSACTION_getPasswordPolicy = android.os.IBinder.FIRST_CALL_TRANSACTION + 20;
        static final int TRANSACTION_enableAllSystemApps = android.os.IBinder.FIRST_CALL_TRANSACTION + 21;
        static final int TRANSACTION_getApplicationsInfo = android.os.IBinder.FIRST_CALL_TRANSACTION + 22;
        static final int TRANSACTION_setPermissionGrantState = android.os.IBinder.FIRST_CALL_TRANSACTION + 23;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IProfileOwnerService interface, generating a proxy if
         * needed. A null binder gives null.
         */
        public static IProfileOwnerService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IProfileOwnerService))) {
                return ((IProfileOwnerService) iin);
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_setPolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.setPolicy(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAccountName: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.setAccountName(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setDebug: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.setDebug(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    this.setMode(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setAppPolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    java.util.List _arg1 = data.readArrayList(getClass().getClassLoader());
                    java.util.List _arg2 = data.readArrayList(getClass().getClassLoader());
                    java.util.List _arg3 = data.readArrayList(getClass().getClassLoader());
                    ProfileOwnerServiceCallback _arg4 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.setAppPolicy(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFlag: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    this.setFlag(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.updateSettings(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_reportStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    this.reportStatus();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_sendCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    String _arg1 = data.readString();
                    ProfileOwnerServiceCallback _arg2 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.sendCommand(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_lockScreen: {
                    data.enforceInterface(DESCRIPTOR);
                    this.lockScreen();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_addRule: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    this.addRule(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_fetchStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    ProfileOwnerServiceCallback _arg0 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    String _result = this.fetchStatus(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setProperty: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    this.setProperty(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_installCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    boolean _result = this.installCertificate(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_removeCertificate: {
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    String _arg1 = data.readString();
                    String _arg2 = data.readString();
                    boolean _result = this.removeCertificate(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_requestGsfAndroidId: {
                    data.enforceInterface(DESCRIPTOR);
                    ProfileOwnerServiceCallback _arg0 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.requestGsfAndroidId(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isUsageStatsEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _result = this.isUsageStatsEnabled();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    ProfileOwnerServiceCallback _arg0 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setPasswordPolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    ProfileOwnerServiceCallback _arg1 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.setPasswordPolicy(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPasswordPolicy: {
                    data.enforceInterface(DESCRIPTOR);
                    ProfileOwnerServiceCallback _arg0 = ProfileOwnerServiceCallback.ProfileOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.getPasswordPolicy(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_enableAllSystemApps: {
                    data.enforceInterface(DESCRIPTOR);
                    this.enableAllSystemApps();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getApplicationsInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    String _result = this.getApplicationsInfo();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_setPermissionGrantState: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    String _arg1 = data.readString();
                    int _arg2 = data.readInt();
                    this.setPermissionGrantState(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IProfileOwnerService {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void setPolicy(String restriction) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(restriction);
                    mRemote.transact(Stub.TRANSACTION_setPolicy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAccountName(String restriction) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(restriction);
                    mRemote.transact(Stub.TRANSACTION_setAccountName, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setDebug(boolean disabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((disabled) ? (1) : (0)));
                    mRemote.transact(Stub.TRANSACTION_setDebug, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setMode(int features) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(features);
                    mRemote.transact(Stub.TRANSACTION_setMode, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setAppPolicy(boolean hasBlocked, java.util.List blockedAccountTypes, java.util.List allowedAccountTypes, java.util.List accountTypes, ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((hasBlocked) ? (1) : (0)));
                    _data.writeList(blockedAccountTypes);
                    _data.writeList(allowedAccountTypes);
                    _data.writeList(accountTypes);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_setAppPolicy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setFlag(int notifyId, String message) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(notifyId);
                    _data.writeString(message);
                    mRemote.transact(Stub.TRANSACTION_setFlag, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateSettings(android.os.Bundle accountPolicy)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((accountPolicy != null)) {
                        _data.writeInt(1);
                        accountPolicy.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_updateSettings, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void reportStatus() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_reportStatus, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getDeviceId() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getDeviceId, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void sendCommand(android.os.Bundle restrictions, String token, ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((restrictions != null)) {
                        _data.writeInt(1);
                        restrictions.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeString(token);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_sendCommand, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void lockScreen() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_lockScreen, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void addRule(String packageName, String key, String value)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(key);
                    _data.writeString(value);
                    mRemote.transact(Stub.TRANSACTION_addRule, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String fetchStatus(ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_fetchStatus, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setProperty(String packageName, String key)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(key);
                    mRemote.transact(Stub.TRANSACTION_setProperty, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean installCertificate(int mode, String data, String password)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeString(data);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_installCertificate, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean removeCertificate(int mode, String data, String password)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(mode);
                    _data.writeString(data);
                    _data.writeString(password);
                    mRemote.transact(Stub.TRANSACTION_removeCertificate, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void requestGsfAndroidId(ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_requestGsfAndroidId, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isUsageStatsEnabled() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isUsageStatsEnabled, _data, _reply, 0);
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void registerCallback(ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void setPasswordPolicy(android.os.Bundle policy, ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((policy != null)) {
                        _data.writeInt(1);
                        policy.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_setPasswordPolicy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void getPasswordPolicy(ProfileOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(((((callback != null)) ? (callback.asBinder()) : (null))));
                    mRemote.transact(Stub.TRANSACTION_getPasswordPolicy, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void enableAllSystemApps() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_enableAllSystemApps, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getApplicationsInfo() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_getApplicationsInfo, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void setPermissionGrantState(String packageName, String permission, int grantState)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(packageName);
                    _data.writeString(permission);
                    _data.writeInt(grantState);
                    mRemote.transact(Stub.TRANSACTION_setPermissionGrantState, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
