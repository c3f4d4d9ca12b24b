/*
 * Defines the Binder interface that clients use to send commands, enable and restart requests, and
 * callback registrations to a device-owner service in another process. A caller gets an instance
 * through IDeviceOwnerServiceStub.asInterface. In the same process that returns the stub
 * implementation itself; otherwise it returns a proxy that writes the interface token and the
 * arguments into a Parcel and transacts with one of the codes declared on the stub. The service
 * subclasses the stub, whose onTransact checks the token, reads the arguments back in the same
 * order and calls the matching abstract method. Each proxy method that transacts passes
 * FLAG_ONEWAY, so it returns without waiting for the service and gets no reply or remote exception
 * back.
 */
package com.syneren.android.mdm.service;

import android.os.IBinder;

public interface IDeviceOwnerService extends android.os.IInterface {
    void handleCommand(String arg0) throws android.os.RemoteException;

    void registerCallback(IDeviceOwnerServiceCallback callback) throws android.os.RemoteException;

    void restartService() throws android.os.RemoteException;

    /**
     * Unlike the other methods this one declares no RemoteException, so an implementation cannot
     * throw that checked exception from it.
     */
    void onUserSwitched(android.os.UserHandle arg0);

    void unregisterCallback(IDeviceOwnerServiceCallback callback) throws android.os.RemoteException;

    void setEnabled(boolean arg0) throws android.os.RemoteException;

    void bindCallback(String arg0, IDeviceOwnerServiceCallback callback)
            throws android.os.RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class IDeviceOwnerServiceStub extends android.os.Binder
            implements IDeviceOwnerService {
        /**
         * Interface token that the proxy writes first into every request and that enforceInterface
         * checks in onTransact. Both sides must use the same string, or the call is rejected with
         * a SecurityException.
         */
        private static final String DESCRIPTOR = "com.syneren.android.mdm.service.IDeviceOwnerService";

        /**
         * Transaction codes. Each proxy method and its onTransact case must use the same number.
         * Values must stay distinct and at or above FIRST_CALL_TRANSACTION (1) so they do not
         * collide with framework codes such as INTERFACE_TRANSACTION.
         */
        static final int TRANSACTION_handleCommand = 3;

        static final int TRANSACTION_onUserSwitched = 1;

        static final int TRANSACTION_registerCallback = 6;

        static final int TRANSACTION_restartService = 5;

        static final int TRANSACTION_setEnabled = 2;

        static final int TRANSACTION_bindCallback = 4;

        static final int TRANSACTION_unregisterCallback = 7;

        /**
         * Attaching this object under DESCRIPTOR lets queryLocalInterface find it, which is how
         * asInterface hands the object straight back to callers in the same process.
         */
        public IDeviceOwnerServiceStub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply,
                int flags) throws android.os.RemoteException {
            // INTERFACE_TRANSACTION is the framework's descriptor query; answering with DESCRIPTOR
            // lets the other side learn which interface this binder implements.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            switch (code) {
                case TRANSACTION_onUserSwitched: {
                    data.enforceInterface(DESCRIPTOR);
                    android.os.UserHandle _arg0;
                    // A leading int acts as a null marker: a non-zero value means a UserHandle
                    // follows in the parcel, and zero means the argument is null.
                    if ((0 != data.readInt())) {
                        _arg0 = android.os.UserHandle.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // Returns true without writing to reply, which matches one-way callers that
                    // pass no reply parcel.
                    this.onUserSwitched(_arg0);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean _arg0;
                    // Booleans travel as ints and any non-zero value reads as true, so the proxy's
                    // 1 and 0 become true and false.
                    _arg0 = (0 != data.readInt());
                    this.setEnabled(_arg0);
                    return true;
                }
                case TRANSACTION_handleCommand: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.handleCommand(_arg0);
                    return true;
                }
                case TRANSACTION_bindCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    IDeviceOwnerServiceCallback _arg1;
                    // readStrongBinder may yield null, and asInterface then returns null, so
                    // bindCallback receives a null callback when the caller sent none.
                    _arg1 = IDeviceOwnerServiceCallback.IDeviceOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.bindCallback(_arg0, _arg1);
                    return true;
                }
                case TRANSACTION_restartService: {
                    data.enforceInterface(DESCRIPTOR);
                    this.restartService();
                    return true;
                }
                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDeviceOwnerServiceCallback _arg0;
                    _arg0 = IDeviceOwnerServiceCallback.IDeviceOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.registerCallback(_arg0);
                    return true;
                }
                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDeviceOwnerServiceCallback _arg0;
                    _arg0 = IDeviceOwnerServiceCallback.IDeviceOwnerServiceCallbackStub
                            .asInterface(data.readStrongBinder());
                    this.unregisterCallback(_arg0);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, which handles the remaining framework
                    // codes and returns false for anything else.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Cast an IBinder object into an IDeviceOwnerService interface,
         * generating a proxy if needed.
         */
        public static IDeviceOwnerService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface finds the object attached in the stub constructor only when the
            // binder lives in this process. The instanceof check rejects any other interface
            // stored under the same descriptor.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDeviceOwnerService))) {
                return ((IDeviceOwnerService) iin);
            }
            // Proxies are not cached, so each call with the same remote binder creates a new proxy
            // object.
            return new IDeviceOwnerServiceStub.IDeviceOwnerServiceProxy(obj);
        }

        /**
         * Fallback that a proxy uses when transact returns false. It is null unless some code
         * assigns IDeviceOwnerServiceProxy.sDefaultImpl.
         */
        public static IDeviceOwnerService getDefaultImpl() {
            return IDeviceOwnerServiceStub.IDeviceOwnerServiceProxy.sDefaultImpl;
        }

        /**
         * Convenience method to convert an IInterface object to an IBinder.
         */
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class IDeviceOwnerServiceProxy implements IDeviceOwnerService {
            /**
             * Binder of the service in the other process. Every call is sent through it, and
             * asBinder returns it.
             */
            private android.os.IBinder mRemote;

            /**
             * Static, so one value is shared by every proxy of this interface.
             */
            public static IDeviceOwnerService sDefaultImpl;

            IDeviceOwnerServiceProxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public void handleCommand(String arg0) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    // Write order must match the reads in onTransact: the token first, then the
                    // command string.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(arg0);
                    // With FLAG_ONEWAY the call returns once it is queued, the reply parcel is
                    // null and no exception from the service reaches this caller. A false status
                    // falls back to the default implementation only when one is set; otherwise it
                    // is ignored.
                    boolean _status = mRemote.transact(IDeviceOwnerServiceStub.TRANSACTION_handleCommand, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().handleCommand(arg0);
                        return;
                    }
                } finally {
                    // Recycling in finally returns the pooled parcel to the pool even when
                    // transact throws RemoteException.
                    _data.recycle();
                }
            }

            @Override
            public void onUserSwitched(android.os.UserHandle arg0) {
            }

            @Override
            public void registerCallback(IDeviceOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is written as a null binder, which the stub turns back into
                    // a null argument.
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IDeviceOwnerServiceStub.TRANSACTION_registerCallback, _data,
                            null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().registerCallback(callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void restartService() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = mRemote.transact(IDeviceOwnerServiceStub.TRANSACTION_restartService, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().restartService();
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IDeviceOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IDeviceOwnerServiceStub.TRANSACTION_unregisterCallback, _data,
                            null, IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().unregisterCallback(callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void setEnabled(boolean arg0) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Encodes the flag as 1 or 0 to match the non-zero test in onTransact.
                    _data.writeInt(((arg0) ? (1) : (0)));
                    boolean _status = mRemote.transact(IDeviceOwnerServiceStub.TRANSACTION_setEnabled, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabled(arg0);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public void bindCallback(String arg0, IDeviceOwnerServiceCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The string goes first and the binder second, the same order in which
                    // onTransact reads them.
                    _data.writeString(arg0);
                    _data.writeStrongBinder((((callback != null)) ? (callback.asBinder()) : (null)));
                    boolean _status = mRemote.transact(IDeviceOwnerServiceStub.TRANSACTION_bindCallback, _data, null,
                            IBinder.FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().bindCallback(arg0, callback);
                        return;
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the remote binder rather than this proxy, so passing the result on hands
                // over the service's own binder.
                return mRemote;
            }
        }
    }
}
