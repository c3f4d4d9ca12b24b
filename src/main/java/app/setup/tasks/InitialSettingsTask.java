/*
 * Fetches the initial device profile from the server on a worker thread. On the main thread it
 * reports an InitialSettingsResult with the parsed DeviceProfile to SetupCallback.
 */
package app.setup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.syneren.android.mdm.syneren.ApiResponse;
import device.policy.DeviceProfile;
import results.InitialSettingsResult;
import setup.SetupCallback;
import app.util.DeviceRegistrar;
import app.util.Logger;
import app.util.ErrorMessages;

public class InitialSettingsTask extends AsyncTask<Void, Void, ApiResponse> {
    private final SetupCallback callback;
    private final Context context;

    public InitialSettingsTask(Context mContext, SetupCallback callback) {
        this.context = mContext;
        this.callback = callback;
    }

    public ApiResponse runInBackground(Void... p) {
        Logger.debug("InitialSettingProfileTask", "start doInBackground");
        return new DeviceRegistrar(this.context).requestInitialProfile();
    }

    public void deliverResult(ApiResponse response) {
        Logger.debug("InitialSettingProfileTask", "start onPostExecute");
        // The profile is built from the response JSON even when the request failed or the task was
        // cancelled.
        DeviceProfile profile = new DeviceProfile(this.context, response.getJson());
        // True only for a failed response whose reason ErrorMessages.isIgnoredCode accepts; a
        // successful response always gives false.
        boolean isNeedSynerenAccount = !response.isOk() && ErrorMessages.isIgnoredCode(response.getReason());
        Logger.debug("InitialSettingProfileTask", "isNeedSynerenAccount = " + String.valueOf(isNeedSynerenAccount));
        Logger.debug("InitialSettingProfileTask", "isSuccess = " + String.valueOf(response.isOk()));
        if (!isCancelled() && this.callback != null) {
            this.callback.onInitialSettingProfileComplete(new InitialSettingsResult(response.isOk(), isNeedSynerenAccount, response.getMessage(), profile));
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
