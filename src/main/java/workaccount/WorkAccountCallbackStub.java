/*
 * Receiving side of WorkAccountCallback: incoming transactions are decoded and routed to the
 * abstract callback methods that subclasses implement.
 */
package workaccount;

import android.accounts.Account;
import android.os.Parcel;

import auth.BaseStub;
import auth.ParcelHelper;

public abstract class WorkAccountCallbackStub extends BaseStub implements WorkAccountCallback {
    public WorkAccountCallbackStub() {
        super("com.google.android.gms.auth.account.INorleRiaCallback");
    }

    @Override
    protected final boolean dispatchTransact(int code, Parcel parcel, Parcel reply, int flags) {
        if (code == 1) {
            onAccountResult((Account) ParcelHelper.createParcelable(parcel, Account.CREATOR));
            return true;
        } else if (code != 2) {
            return false;
        } else {
            onEnabledChanged(ParcelHelper.readBoolean(parcel));
            return true;
        }
    }
}
