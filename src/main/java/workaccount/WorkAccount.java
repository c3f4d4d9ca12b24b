package workaccount;

import android.content.Context;

import auth.WorkAccountApiImpl;

import com.google.android.gms.common.api.Api;

/**
 * Static entry point holding the API descriptor for GoogleApi and a shared WorkAccountApi
 * implementation.
 */
public abstract class WorkAccount {
    public static final Api API;
    private static final Api.ClientKey clientKey;

    public static WorkAccountClient getClient(Context context) {
        return new WorkAccountClient(context);
    }

    private static final Api.AbstractClientBuilder clientFactory = new WorkAccountClientFactory();
    public static final WorkAccountApi accountProvider = new WorkAccountApiImpl();
    static {
        clientKey = new Api.ClientKey();
        API = new Api("NorleRia.API", clientFactory, clientKey);
    }

}
