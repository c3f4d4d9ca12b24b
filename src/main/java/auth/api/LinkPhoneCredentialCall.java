/*
 * Call object for a phone credential bound to a user. buildCall sends the credential with
 * user.R0(), either as two arguments or wrapped in a zzcy. execute builds the resulting user from
 * userData, stores it against target and completes the task with a zzj.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import auth.internal.AuthClientApi;
import checks.Checks;

/*
 * Links a phone credential to the current user
 */
final class LinkPhoneCredentialCall extends AuthCall {
    private final PhoneAuthCredential phoneCredential;

    public LinkPhoneCredentialCall(PhoneAuthCredential phoneCredential) {
        super(2);
        // A null credential fails here with the given message, before the call is configured or
        // enqueued.
        this.phoneCredential = (PhoneAuthCredential) 
            Checks.checkNotNull(phoneCredential, "credential cannot be null");
    }

    @Override
    public final com.google.android.gms.common.api.internal.h_2 buildCall() {
        return com.google.android.gms.common.api.internal.h_2.a()
                .c(false)
                .d(alternate || ignoreFeatures ? null : new Feature[]{p1_2.b})
                .b((authClient, taskSource) -> {
                    listener = new AuthResultListener(this, (tasks.TaskSource) taskSource);
                    // user is read inside the lambda, so withUser must have been set before the
                    // call runs.
                    if (alternate) {
                        ((AuthCallbackClient) authClient).getService().linkWithPhoneCredential(
                                user.R0(),
                                phoneCredential,
                                callback);
                    } else {
                        ((AuthCallbackClient) authClient).getService().reauthenticateWithPlugin(
                                new zzcy(user.R0(), phoneCredential),
                                callback);
                    }
                })
                .a();
    }

    @Override
    public final void execute() {
        // The user comes from userData through AuthCalls.buildFirebaseUser rather than from the
        // user field.
        zzp firebaseUser = AuthCalls.buildFirebaseUser(app, userData);
        ((AuthClientApi) client).setUserInfo(target, firebaseUser);
        complete(new zzj(firebaseUser));
    }

    @Override
    public final String getOperationName() {
        return "linkPhoneAuthCredential";
    }
}
