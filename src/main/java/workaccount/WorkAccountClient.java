/*
 * Task-based client over the work account API. Each method issues its call through
 * WorkAccountApiImpl using this client's GoogleApiClient and turns the PendingResult into a Task.
 */
package workaccount;

import android.accounts.Account;
import android.content.Context;

import auth.WorkAccountApiImpl;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.common.internal.PendingResultUtil;
import com.google.android.gms.tasks.Task;

public class WorkAccountClient extends GoogleApi {
    private final WorkAccountApi accountApi = new WorkAccountApiImpl();

    WorkAccountClient(Context context) {
        super(context, WorkAccount.API, null, GoogleApi.Settings.DEFAULT_SETTINGS);
    }

    public Task<Account> getAccount(String packageName) {
        // The converter pulls the Account out of the AccountHolder result; the other two calls
        // give Void tasks that only signal completion or failure.
        return PendingResultUtil.toTask(this.accountApi.getAccount(asGoogleApiClient(), packageName), new WorkAccountResultConverter(this));
    }

    public Task<Void> setEnabled(boolean enable) {
        return PendingResultUtil.toVoidTask(this.accountApi.setEnabled(asGoogleApiClient(), enable));
    }

    public Task<Void> removeAccount(final Account account) {
        return PendingResultUtil.toVoidTask(this.accountApi.removeAccount(asGoogleApiClient(), account));
    }
}
