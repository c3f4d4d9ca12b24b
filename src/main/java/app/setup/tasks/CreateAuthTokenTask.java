/*
 * Requests an authentication token for the given management mode and enrollment type on a worker
 * thread. On the main thread it turns the response into an AuthTokenResult for SetupCallback.
 */
package app.setup.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syneren.android.mdm.syneren.ApiResponse;
import app.core.EnrollmentType;
import app.core.ManagementMode;
import org.json.JSONObject;
import results.AuthTokenResult;
import setup.SetupCallback;
import app.util.DeviceRegistrar;
import app.util.Logger;

public class CreateAuthTokenTask extends AsyncTask<Void, Void, ApiResponse> {
    private final SetupCallback callback;
    private final Context context;
    private final EnrollmentType tokenScope;
    private final ManagementMode tokenType;

    public CreateAuthTokenTask(Context mContext, SetupCallback callback, ManagementMode type, EnrollmentType scope) {
        this.context = mContext;
        this.callback = callback;
        this.tokenType = type;
        this.tokenScope = scope;
    }

    /**
     * Success here means a non-empty token, not response.isOk(). For example, an OK response
     * without authentication_token yields success false with an empty token. The server's message
     * is passed along either way.
     */
    private AuthTokenResult parseToken(ApiResponse response) {
        JSONObject json = response.getJson();
        String token = "";
        if (json.has("authentication_token")) {
            token = json.optString("authentication_token", "");
        }
        return new AuthTokenResult(!TextUtils.isEmpty(token), token, response.getMessage());
    }

    public ApiResponse runInBackground(Void... params) {
        Logger.debug("CreateAuthTokenTask", "start doInBackground");
        return new DeviceRegistrar(this.context).obtainAuthToken(this.tokenType, this.tokenScope);
    }

    public void deliverToken(ApiResponse response) {
        Logger.debug("CreateAuthTokenTask", "start onPostExecute");
        if (!isCancelled() && this.callback != null) {
            AuthTokenResult result = parseToken(response);
            // The token itself is never logged: a non-empty token shows as *** and an empty one as
            // nothing.
            Logger.debug("CreateAuthTokenTask", "token = " + (TextUtils.isEmpty(result.getToken()) ? "" : "***"));
            Logger.debug("CreateAuthTokenTask", "isSuccess = " + String.valueOf(response.isOk()));
            this.callback.onCreateAuthTokenComplete(result);
        }
    }

    @Override
    protected ApiResponse doInBackground(Void... p) {
        return runInBackground(p);
    }

    @Override
    protected void onPostExecute(ApiResponse response) {
        deliverToken(response);
    }
}
