/*
 * Call object that turns a refresh token into a token result. buildCall issues the service request
 * from a zzcq wrapping the token. execute fills in target if needed, stores it with the client,
 * and completes with the b_2 built from target.I0().
 */
package auth.api;

import android.text.TextUtils;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzcq;

import auth.internal.AuthClientApi;
import checks.Checks;

/*
 * Gets an access token using a refresh token
 */
final class GetAccessTokenCall extends AuthCall {
    private final zzcq refreshRequest;

    public GetAccessTokenCall(String refreshToken) {
        super(1);
        // Null and empty tokens both fail here, before any request object exists.
        Checks.checkNotEmpty(refreshToken, "refresh token cannot be null");
        this.refreshRequest = new zzcq(refreshToken);
    }

    @Override
    public final com.google.android.gms.common.api.internal.h_2 buildCall() {
        return com.google.android.gms.common.api.internal.h_2.a()
                .c(false)
                .d(alternate || ignoreFeatures ? null : new Feature[]{p1_2.b})
                .b((authClient, taskSource) -> {
                    // A new listener is bound to each run's TaskSource, so a rerun of this lambda
                    // never reuses an earlier one.
                    this.listener = new AuthResultListener(this, (tasks.TaskSource) taskSource);
                    if (alternate) {
                        String refreshTokenEmail = refreshRequest.E0();
                        ((AuthCallbackClient) authClient).getService().fetchProvidersForEmail(refreshTokenEmail, callback);
                    } else {
                        ((AuthCallbackClient) authClient).getService().signInWithCredential(refreshRequest, callback);
                    }
                })
                .a();
    }

    @Override
    public final void execute() {
        // When target.H0() is empty, the request's E0() value is passed to target.E0 before the
        // user info is stored; a non-empty H0() leaves target unchanged here.
        if(TextUtils.isEmpty(target.H0())) {
            target.E0(refreshRequest.E0());
        }
        ((AuthClientApi) client).setUserInfo(target, user);
        
        com.google.firebase.auth.internal.b_2 tokenInfo = 
            com.google.firebase.auth.internal.b_2.a(target.I0());
        complete(tokenInfo);
    }

    @Override
    public final String getOperationName() {
        return "getAccessToken";
    }
}
