package norleria;

import android.accounts.Account;
import android.os.IInterface;

/**
 * Binder callback. NorleRiaCallbackStub maps transaction 1 to onAccountResult and 2 to
 * onEnabledChanged.
 */
public interface NorleRiaCallback extends IInterface {
    void onAccountResult(Account account);

    void onEnabledChanged(boolean enabled);
}
