/*
 * Call object for signing in with a phone credential and no bound user. The constructor packs the
 * credential and token into one zzdu. buildCall sends either the whole request or only its E0()
 * value. execute builds the user from userData, stores it against target and completes with a zzj.
 */
package auth.api;

import com.google.android.gms.common.Feature;
import com.google.android.gms.internal.firebase_auth.p1_2;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzj;
import com.google.firebase.auth.internal.zzp;

import auth.internal.AuthClientApi;
import checks.Checks;

/*
 * Signs in with a phone credential
 */
final class SignInWithPhoneNumberCall extends AuthCall {
    private final zzdu phoneRequest;

    public SignInWithPhoneNumberCall(PhoneAuthCredential phoneCredential, String recaptchaToken) {
        super(2);
        // Only the credential is null-checked; recaptchaToken goes into zzdu as given.
        Checks.checkNotNull(phoneCredential);
        this.phoneRequest = new zzdu(phoneCredential, recaptchaToken);
    }

    @Override
    public final com.google.android.gms.common.api.internal.h_2 buildCall() {
        return com.google.android.gms.common.api.internal.h_2.a()
                .c(false)
                .d(alternate || ignoreFeatures ? null : new Feature[]{p1_2.b})
                .b((authClient, taskSource) -> {
                    listener = new AuthResultListener(this, (tasks.TaskSource) taskSource);
                    // The alternate path sends only phoneReq.E0() to reauthenticateWithPhone,
                    // while the primary path sends the full request to signInWithPhoneNumber.
                    if (alternate) {
                        zzdu phoneReq = phoneRequest;
                        ((AuthCallbackClient) authClient).getService().reauthenticateWithPhone(phoneReq.E0(), callback);
                    } else {
                        ((AuthCallbackClient) authClient).getService().signInWithPhoneNumber(phoneRequest, callback);
                    }
                })
                .a();
    }

    @Override
    public final void execute() {
        // No user is set on this call, so the resulting user comes entirely from userData.
        zzp firebaseUser = AuthCalls.buildFirebaseUser(app, userData);
        ((AuthClientApi) client).setUserInfo(target, firebaseUser);
        complete(new zzj(firebaseUser));
    }

    @Override
    public final String getOperationName() {
        return "signInWithPhoneNumber";
    }
}
