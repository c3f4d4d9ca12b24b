/*
 * Client builder for the work account API: buildClient creates a WorkAccountGmsClient from the
 * supplied context, looper, client settings and connection callbacks.
 */
package workaccount;

import android.content.Context;
import android.os.Looper;

import auth.WorkAccountGmsClient;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

final class WorkAccountClientFactory extends Api.AbstractClientBuilder {
    WorkAccountClientFactory() {
    }

    @Override
    public final Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object obj, GoogleApiClient.ConnectionCallbacks connectionCallbacks, GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        // The API options object is not passed on.
        return new WorkAccountGmsClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
