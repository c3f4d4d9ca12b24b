/*
 * Base for a local service implementation, plus the usual lookup from a binder to a service
 * interface.
 */
package workaccount;

import android.os.IBinder;
import android.os.IInterface;

import auth.BaseStub;

public abstract class WorkAccountServiceStub extends BaseStub implements WorkAccountService {
    /**
     * A null binder gives null, and a binder from this process returns its own WorkAccountService
     * directly. Any other binder is wrapped in WorkAccountServiceProxy so that calls go through
     * transactions.
     */
    public static WorkAccountService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.account.INorleRiaService");
        if (queryLocalInterface instanceof WorkAccountService) {
            return (WorkAccountService) queryLocalInterface;
        }
        return new WorkAccountServiceProxy(iBinder);
    }

    protected WorkAccountServiceStub() {
        super(null);
    }
}
