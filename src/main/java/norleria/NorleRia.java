package norleria;

import android.content.Context;

import auth.WorkAccountApiImpl;

import com.google.android.gms.common.api.Api;

/**
 * Static entry point holding the API descriptor for GoogleApi and a shared NorleRiaApi
 * implementation.
 */
public abstract class NorleRia {
    public static final Api API;
    private static final Api.ClientKey clientKey;

    public static NorleRiaClient getClient(Context context) {
        return new NorleRiaClient(context);
    }

    private static final Api.AbstractClientBuilder clientFactory = new NorleRiaClientFactory();
    public static final NorleRiaApi accountProvider = new WorkAccountApiImpl();
    static {
        clientKey = new Api.ClientKey();
        API = new Api("NorleRia.API", clientFactory, clientKey);
    }

}
