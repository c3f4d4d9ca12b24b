/*
 * Call object for an email credential bound to a user. buildCall sends a zzds built from the
 * credential and user, or only part of it on the alternate path. execute turns the returned
 * userData into a user, stores it against target through the client, and completes with it wrapped
 * in zzj.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import auth.internal.AuthClientApi;
import checks.Checks;

/*
 * Links an email credential to the current user
 */
final class LinkEmailCredentialCall extends AuthCall {
    private final EmailAuthCredential emailCredential;

    public LinkEmailCredentialCall(EmailAuthCredential emailCredential) {
        // Passes 2 to AuthCall, as the other link calls and SignInWithPhoneNumberCall do, while
        // GetAccessTokenCall passes 1.
        super(2);
        this.emailCredential = (EmailAuthCredential) 
            Checks.checkNotNull(emailCredential, "credential cannot be null");
    }

    @Override
    public final com.google.android.gms.common.api.internal.h_2 buildCall() {
        return com.google.android.gms.common.api.internal.h_2.a()
                .c(false)
                .d(alternate || ignoreFeatures ? null : new Feature[]{p1_2.b})
                .b((authClient, taskSource) -> {
                    listener = new AuthResultListener(this, (tasks.TaskSource) taskSource);
                    // The request is built inside the lambda from emailCredential.H0(user), so it
                    // uses user as it is when the call runs, not when this object was created.
                    zzds emailLinkRequest = 
                        new zzds(emailCredential.H0(user));
                    // The alternate path sends only the request's E0() value, while the primary
                    // path sends the whole zzds.
                    if (alternate) {
                        ((AuthCallbackClient) authClient).getService().signInWithEmailLink(
                                emailLinkRequest.E0(),
                                callback);
                    } else {
                        ((AuthCallbackClient) authClient).getService().reauthenticateWithEmailLink(
                                emailLinkRequest,
                                callback);
                    }
                })
                .a();
    }

    @Override
    public final void execute() {
        // userData is turned into a new user through AuthCalls.buildFirebaseUser, so this needs
        // app and userData already set.
        zzp firebaseUser = AuthCalls.buildFirebaseUser(app, userData);
        ((AuthClientApi) client).setUserInfo(target, firebaseUser);
        complete(new zzj(firebaseUser));
    }

    @Override
    public final String getOperationName() {
        return "linkEmailAuthCredential";
    }
}
