/*
 * Binder interface through which the service returns an account or reports a change in the enabled
 * state.
 */
package workaccount;

import android.accounts.Account;
import android.os.IInterface;

public interface WorkAccountCallback extends IInterface {
    void onAccountResult(Account account);

    void onEnabledChanged(boolean enabled);
}
