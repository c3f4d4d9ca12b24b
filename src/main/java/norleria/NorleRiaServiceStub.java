package norleria;

import android.os.IBinder;
import android.os.IInterface;

import auth.BaseStub;

public abstract class NorleRiaServiceStub extends BaseStub implements NorleRiaService {
    /**
     * Returns null for a null binder. A same-process binder that implements the interface is
     * returned directly; anything else gets a marshalling proxy.
     */
    public static NorleRiaService asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.auth.account.INorleRiaService");
        if (queryLocalInterface instanceof NorleRiaService) {
            return (NorleRiaService) queryLocalInterface;
        }
        return new NorleRiaServiceProxy(iBinder);
    }

    protected NorleRiaServiceStub() {
        super(null);
    }
}
