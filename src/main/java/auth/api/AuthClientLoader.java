/*
 * Callable run through AuthCalls.loadModule that decides which of two API clients to build, one
 * with the dynamite flag set and one without. It computes the module versions once into the static
 * DynamiteState fields, shared by every loader. It returns an AuthenticatorTypeLoader holding both
 * client slots, with null in any slot that is not built.
 */
package auth.api;

import android.content.Context;

import com.google.android.gms.dynamite.DynamiteModule;

import java.util.Collections;
import java.util.concurrent.Callable;

/*
 * Builds the auth API clients depending on the available module versions.
 */
final class AuthClientLoader implements Callable {
    private final ApiKey settings;
    private final Context context;

    public AuthClientLoader(ApiKey settings, Context context) {
        this.settings = settings;
        this.context = context;
    }

    /*
     * Creates a client from a copy of the settings with the given dynamite flag.
     */
    private final com.google.android.gms.common.api.b_2 createClient(boolean useDynamite, Context context) {
        // The flag is set on the object returned by clone(), not on settings, so the two clients
        // built from one loader can carry different dynamite values.
        ApiKeyBase copy = (ApiKey) settings.clone();
        copy.dynamite = useDynamite;
        TimedIntentWaiter client = 
            new TimedIntentWaiter(context, FirebaseAuthApi.FIREBASE_AUTH_API, copy, 
                new com.google.firebase.e_2());
        return client;
    }

    @Override
    public final Object call() {
        Context ctx = context;
        
        // Versions are computed once and cached in DynamiteState
        if(DynamiteState.loaderType == -1 || DynamiteState.dynamiteVersion == -1) {
            // If this lookup returns 0, loaderType becomes 1 without the status check; otherwise
            // loaderType stays 0 unless the status check returns 0 or 2, in which case it takes
            // DynamiteModule.c's value.
            int dynamiteVersionTemp = DynamiteModule.a(ctx, "com.google.firebase.auth");
            int playServicesStatus = 0;
            
            if(dynamiteVersionTemp == 0) {
                playServicesStatus = 1;
            } else {
                int gmsStatus = com.google.android.gms.common.a_2.o().h(ctx, 12451000);
                if(gmsStatus == 0 || gmsStatus == 2) {
                    playServicesStatus = DynamiteModule.c(ctx, "com.google.android.gms.firebase_auth");
                }
            }
            
            DynamiteState.loaderType = playServicesStatus;
            DynamiteState.dynamiteVersion = dynamiteVersionTemp;
        }
        
        com.google.android.gms.common.api.b_2 clientWithDynamite = null;
        // Example: dynamiteVersion 0 forces loaderType 1, yielding only the non-dynamite client
        // while the dynamite slot stays null.
        if(DynamiteState.dynamiteVersion != 0) {
            clientWithDynamite = createClient(true, ctx);
        }
        
        com.google.android.gms.common.api.b_2 clientWithoutDynamite = null;
        if(DynamiteState.loaderType != 0) {
            clientWithoutDynamite = createClient(false, ctx);
        }
        
        AuthResultHolder resultHolder = 
            new AuthResultHolder(DynamiteState.loaderType, DynamiteState.dynamiteVersion, Collections.emptyMap());
        return new AuthenticatorTypeLoader(clientWithoutDynamite, clientWithDynamite, resultHolder);
    }
}
