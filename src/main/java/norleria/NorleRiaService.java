package norleria;

import android.accounts.Account;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface. NorleRiaServiceProxy sends setEnabled, fetchAccount and removeAccount as
 * codes 1, 2 and 3.
 */
public interface NorleRiaService extends IInterface {
    void fetchAccount(NorleRiaCallback norleRiaCallback, String str) throws RemoteException;

    void removeAccount(NorleRiaCallback norleRiaCallback, Account account) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;
}
