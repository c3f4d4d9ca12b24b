/*
 * Call object for linking any credential that is neither email nor phone. The constructor converts
 * the credential into a zzgc request once. buildCall sends it with user.R0(), and execute rebuilds
 * the user from userData, stores it against target and completes with a zzj.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import auth.internal.AuthClientApi;
import auth.internal.CredentialConverter;
import checks.Checks;

/*
 * Links a federated credential to the current user
 */
final class LinkFederatedCredentialCall extends AuthCall {
    private final zzgc credentialRequest;

    public LinkFederatedCredentialCall(AuthCredential credential) {
        super(2);
        Checks.checkNotNull(credential, "credential cannot be null");
        // Conversion happens once, here, with null as the second argument; every run of buildCall
        // reuses the same request object.
        this.credentialRequest = 
            CredentialConverter.convert(credential, null);
    }

    @Override
    public final com.google.android.gms.common.api.internal.h_2 buildCall() {
        return com.google.android.gms.common.api.internal.h_2.a()
                .c(false)
                .d(alternate || ignoreFeatures ? null : new Feature[]{p1_2.b})
                .b((authClient, taskSource) -> {
                    // The listener is replaced on each run so it always wraps the current run's
                    // TaskSource.
                    this.listener = new AuthResultListener(this, (tasks.TaskSource) taskSource);
                    // Both paths send user.R0() with the converted request: alternate passes them
                    // as separate arguments, while the primary path wraps them in one zzcw.
                    if (alternate) {
                        ((AuthCallbackClient) authClient).getService().setAccountInfo(
                                user.R0(),
                                credentialRequest,
                                callback);
                    } else {
                        ((AuthCallbackClient) authClient).getService().signInAnonymously(
                                new zzcw(user.R0(), credentialRequest),
                                callback);
                    }
                })
                .a();
    }

    @Override
    public final void execute() {
        // Same completion as the other link calls: build the user from userData, store it against
        // target through the client, then complete with it wrapped in zzj.
        zzp firebaseUser = AuthCalls.buildFirebaseUser(app, userData);
        ((AuthClientApi) client).setUserInfo(target, firebaseUser);
        complete(new zzj(firebaseUser));
    }

    @Override
    public final String getOperationName() {
        return "linkFederatedCredential";
    }
}
