/*
 * Defines the Binder interface through which the device-owner service reports back to a client:
 * command results, text messages, Bundles, state changes and completion. The client subclasses
 * IDeviceOwnerServiceCallbackStub and passes it to registerCallback or bindCallback. The service's
 * onTransact turns the received binder back into a callback with asInterface and calls it. Unlike
 * the service calls, these proxy calls are two-way. Each one blocks until the client's onTransact
 * returns, which writes a no-exception header into the reply, and the proxy's readException reads
 * that header and rethrows any exception recorded there.
 */
package com.syneren.android.mdm.service;

public interface IDeviceOwnerServiceCallback extends android.os.IInterface {
    void onCommandResult(String arg0, String arg1, int arg2) throws android.os.RemoteException;

    void onMessage(String arg0) throws android.os.RemoteException;

    void onBundleReceived(android.os.Bundle arg0) throws android.os.RemoteException;

    void onStateChanged(boolean arg0) throws android.os.RemoteException;

    void onCompleted(boolean arg0) throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class IDeviceOwnerServiceCallbackStub extends android.os.Binder
            implements IDeviceOwnerServiceCallback {
        /**
         * Callback interface token. It differs from the service's descriptor, so enforceInterface
         * rejects a callback parcel sent to the service, and the reverse.
         */
        private static final String DESCRIPTOR = "com.syneren.android.mdm.service.IDeviceOwnerServiceCallback";

        /**
         * Codes 1 to 5 must agree between the proxy methods and the onTransact cases; changing
         * only one side routes a call to the wrong method.
         */
        static final int TRANSACTION_onBundleReceived = 3;

        static final int TRANSACTION_onCommandResult = 2;

        static final int TRANSACTION_onCompleted = 5;

        static final int TRANSACTION_onMessage = 4;

        static final int TRANSACTION_onStateChanged = 1;

        public IDeviceOwnerServiceCallbackStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onStateChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.onStateChanged(_arg0);
                    // writeNoException marks success in the reply. The proxy's readException
                    // expects this header because these calls are not one-way.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCommandResult: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    int _arg2;
                    // Arguments are read in the proxy's write order, two strings and then the int.
                    // Reordering either side shifts values between parameters.
                    _arg2 = data.readInt();
                    this.onCommandResult(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onBundleReceived: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.Bundle _arg0;
                    // A non-zero marker means the Bundle's own contents follow; zero delivers a
                    // null Bundle to the handler.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.Bundle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onBundleReceived(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCompleted: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    _arg0 = (0 != data.readInt());
                    this.onCompleted(_arg0);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder.onTransact, which answers framework
                    // codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Cast an IBinder object into an IDeviceOwnerServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IDeviceOwnerServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns the stub itself for a callback in the same process, so calls on it run
            // directly without any parceling.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDeviceOwnerServiceCallback))) {
                return ((IDeviceOwnerServiceCallback) iin);
            }
            return new IDeviceOwnerServiceCallbackStub.IDeviceOwnerServiceCallbackProxy(obj);
        }

        /**
         * Fallback used by proxies when transact returns false. It is null unless
         * IDeviceOwnerServiceCallbackProxy.sDefaultImpl is assigned somewhere.
         */
        public static IDeviceOwnerServiceCallback getDefaultImpl() {
            return IDeviceOwnerServiceCallbackStub.IDeviceOwnerServiceCallbackProxy.sDefaultImpl;
        }

        /**
         * Convenience method to convert an IInterface object to an IBinder.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class IDeviceOwnerServiceCallbackProxy
                implements IDeviceOwnerServiceCallback {
            private android.os.IBinder mRemote;

            /**
             * Static, so a single default implementation is shared by all callback proxies.
             */
            public static IDeviceOwnerServiceCallback sDefaultImpl;

            IDeviceOwnerServiceCallbackProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void onBundleReceived(android.os.Bundle arg0) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                // A reply parcel is needed because these transactions are synchronous and carry
                // back the exception header.
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the Bundle's contents, or a lone 0 for null, matching
                    // the marker check in onTransact.
                    if ((arg0 != null)) {
                        _data.writeInt(1);
                        arg0.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // Flags 0 makes this a blocking call that returns only after the client's
                    // onTransact has finished.
                    boolean _status = mRemote.transact(
                            IDeviceOwnerServiceCallbackStub.TRANSACTION_onBundleReceived, _data,
                            _reply, 0);
                    // If the client's binder reports the call as not handled and a default
                    // implementation is set, that implementation gets the call instead and
                    // readException is skipped.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onBundleReceived(arg0);
                        return;
                    }
                    // readException rethrows an exception recorded in the reply; after
                    // writeNoException it just consumes the header and returns.
                    _reply.readException();
                } finally {
                    // Both parcels are recycled in finally, reply first, even when transact or
                    // readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCompleted(boolean arg0) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The flag goes as 1 or 0, and onTransact treats any non-zero value as true.
                    _data.writeInt(((arg0) ? (1) : (0)));
                    boolean _status = mRemote.transact(
                            IDeviceOwnerServiceCallbackStub.TRANSACTION_onCompleted, _data, _reply,
                            0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCompleted(arg0);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onStateChanged(boolean arg0) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((arg0) ? (1) : (0)));
                    boolean _status = mRemote.transact(
                            IDeviceOwnerServiceCallbackStub.TRANSACTION_onStateChanged, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onStateChanged(arg0);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCommandResult(String arg0, String arg1, int arg2)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(arg0);
                    _data.writeString(arg1);
                    // The int is sent as given, with no range check on either side.
                    _data.writeInt(arg2);
                    boolean _status = mRemote.transact(
                            IDeviceOwnerServiceCallbackStub.TRANSACTION_onCommandResult, _data,
                            _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onCommandResult(arg0, arg1, arg2);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String arg0) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(arg0);
                    boolean _status = mRemote.transact(
                            IDeviceOwnerServiceCallbackStub.TRANSACTION_onMessage, _data, _reply,
                            0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMessage(arg0);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the client's binder, not this proxy.
                return mRemote;
            }
        }
    }
}
