package workaccount;

import android.accounts.Account;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface. WorkAccountServiceProxy sends setEnabled, fetchAccount and removeAccount as
 * codes 1, 2 and 3.
 */
public interface WorkAccountService extends IInterface {
    void fetchAccount(WorkAccountCallback workAccountCallback, String str) throws RemoteException;

    void removeAccount(WorkAccountCallback workAccountCallback, Account account) throws RemoteException;

    void setEnabled(boolean enabled) throws RemoteException;
}
