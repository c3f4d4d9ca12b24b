/*
 * Caller-side binder proxy for the work account service: each method takes a parcel from
 * BaseProxy, writes its arguments and sends one transaction under the service descriptor.
 */
package workaccount;

import android.accounts.Account;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import auth.BaseProxy;
import auth.ParcelHelper;

public final class WorkAccountServiceProxy extends BaseProxy implements WorkAccountService {
    WorkAccountServiceProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.auth.account.INorleRiaService");
    }

    @Override
    public final void setEnabled(boolean enabled) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeBoolean(parcel, enabled);
        transact(1, parcel);
    }

    @Override
    public final void fetchAccount(WorkAccountCallback workAccountCallback, String str) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeStrongInterface(parcel, workAccountCallback);
        parcel.writeString(str);
        transact(2, parcel);
    }

    @Override
    public final void removeAccount(WorkAccountCallback workAccountCallback, Account account) throws RemoteException {
        Parcel parcel = obtainParcel();
        ParcelHelper.writeStrongInterface(parcel, workAccountCallback);
        ParcelHelper.writeParcelable(parcel, account);
        transact(3, parcel);
    }
}
