/*
 * Work account operations, each issued through a GoogleApiClient and answered asynchronously as a
 * PendingResult; AccountHolder is the result type that carries the fetched Account.
 */
package workaccount;

import android.accounts.Account;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface WorkAccountApi {
    PendingResult getAccount(GoogleApiClient googleApiClient, String str);

    PendingResult removeAccount(GoogleApiClient googleApiClient, Account account);

    PendingResult setEnabled(GoogleApiClient googleApiClient, boolean enabled);

    public interface AccountHolder extends Result {
        Account getAccount();
    }
}
