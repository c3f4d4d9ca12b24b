/*
 * Sends the two stored values to DeviceRegistrar.registerDevice on a worker thread. On the main
 * thread it hands the outcome to SetupCallback.onRegisterComplete as an AccountUpdateResult
 * carrying isOk and the server's message.
 */
package app.setup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.syneren.android.mdm.syneren.ApiResponse;
import results.AccountUpdateResult;
import setup.SetupCallback;
import app.util.DeviceRegistrar;

public class AccountUpdateTask extends AsyncTask<Void, Void, ApiResponse> {
    private final SetupCallback callback;
    private final Context context;
    private final String primaryValue;
    private final String secondaryValue;

    public AccountUpdateTask(Context mContext, SetupCallback callback, String primary, String secondary) {
        this.context = mContext;
        this.callback = callback;
        this.primaryValue = primary;
        this.secondaryValue = secondary;
    }

    /**
     * Called from doInBackground, so the registration request runs off the main thread.
     */
    public ApiResponse runInBackground(Void... p) {
        return new DeviceRegistrar(this.context).registerDevice(this.primaryValue, this.secondaryValue);
    }

    public void deliverResult(ApiResponse response) {
        // Nothing is reported after cancellation or when no SetupCallback was given.
        if (!isCancelled()) {
            SetupCallback setupCallback = this.callback;
            if (setupCallback != null) {
                setupCallback.onRegisterComplete(new AccountUpdateResult(response.isOk(), response.getMessage()));
            }
        }
    }

    @Override
    protected ApiResponse doInBackground(Void... p) {
        return runInBackground(p);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        deliverResult(response);
    }
}
