package com.syneren.android.mdm.service;

/**
 * Binder callback from the profile-owner service (IProfileOwnerService) back to the device owner.
 * Calls are two-way like IDeviceOwnerServiceCallback: the service blocks until the handler
 * returns. app.deviceadmin.ManagerCallbackAdapter gives empty bodies for all of them.
 */
public interface ProfileOwnerServiceCallback extends android.os.IInterface {
    /**
     * Result of a request, with the value it produced (for sendCommand, the account name).
     */
    void onPolicyResult(boolean isSuccess, String policy) throws android.os.RemoteException;

    /**
     * A string the service reports later (account name, GSF android id).
     */
    void onMessageReceived(String message) throws android.os.RemoteException;

    /**
     * An error code from the service.
     */
    void onErrorMessage(String errorCode) throws android.os.RemoteException;

    /**
     * The request has been carried out.
     */
    void onCompleted() throws android.os.RemoteException;

    /**
     * A bundle the service reports (for getPasswordPolicy, the password policy).
     */
    void onResultBundle(android.os.Bundle bundle) throws android.os.RemoteException;

    /**
     * A switch in the work profile changed (for registerCallback, usage access).
     */
    void onEnabledChanged(boolean isEnabled) throws android.os.RemoteException;

    /**
     * Usage events collected in the work profile.
     */
    void onUsageEventsReceived(android.app.usage.UsageEvents usageEvents)
            throws android.os.RemoteException;

    /**
     * A setting in the work profile changed.
     */
    void onSettingChanged(boolean changed) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class ProfileOwnerServiceCallbackStub extends android.os.Binder
            implements ProfileOwnerServiceCallback {
        private static final String DESCRIPTOR = "com.syneren.android.mdm.service.ProfileOwnerServiceCallback";

        /**
         * Codes identify methods on the wire; add new ones at the end without renumbering.
         */
        static final int TRANSACTION_onPolicyResult = android.os.IBinder.FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_onMessageReceived = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onErrorMessage = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onCompleted = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_onResultBundle = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_onEnabledChanged = android.os.IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_onUsageEventsReceived = android.os.IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_onSettingChanged = android.os.IBinder.FIRST_CALL_TRANSACTION + 7;

        public ProfileOwnerServiceCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a ProfileOwnerServiceCallback interface, generating a proxy
         * if needed. A null binder gives null.
         */
        public static ProfileOwnerServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ProfileOwnerServiceCallback))) {
                return ((ProfileOwnerServiceCallback) iin);
            }
            return new ProfileOwnerServiceCallbackStub.Proxy(obj);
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
                case TRANSACTION_onPolicyResult: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    String _arg1 = data.readString();
                    this.onPolicyResult(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessageReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onMessageReceived(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onErrorMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0 = data.readString();
                    this.onErrorMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    this.onCompleted();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onResultBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onResultBundle(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onEnabledChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.onEnabledChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUsageEventsReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    android.app.usage.UsageEvents _arg0;
                    if ((0 != data.readInt())) {
                        _arg0 = android.app.usage.UsageEvents.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onUsageEventsReceived(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onSettingChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0 = (0 != data.readInt());
                    this.onSettingChanged(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements ProfileOwnerServiceCallback {
            private final android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onPolicyResult(boolean isSuccess, String policy)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isSuccess) ? (1) : (0)));
                    _data.writeString(policy);
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onPolicyResult, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessageReceived(String message) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onMessageReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onErrorMessage(String errorCode) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(errorCode);
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onErrorMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCompleted() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onCompleted, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onResultBundle(android.os.Bundle bundle) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((bundle != null)) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onResultBundle, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onEnabledChanged(boolean isEnabled) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((isEnabled) ? (1) : (0)));
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onEnabledChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUsageEventsReceived(android.app.usage.UsageEvents usageEvents)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if ((usageEvents != null)) {
                        _data.writeInt(1);
                        usageEvents.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onUsageEventsReceived, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onSettingChanged(boolean changed) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((changed) ? (1) : (0)));
                    mRemote.transact(ProfileOwnerServiceCallbackStub.TRANSACTION_onSettingChanged, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
