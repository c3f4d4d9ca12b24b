/*
 * Turns each Firebase Auth request into a call object and sets the app and callback on it, plus
 * the user for user-bound requests. It then hands the call to the inherited enqueue method, or to
 * enqueueNoFeatures in getAccessToken. The resulting task is wrapped by withFallback, so a first
 * attempt that fails with UnsupportedApiCallException is retried once through the call's fallback.
 * The constructor starts loading the client through loadModule and keeps that future in
 * moduleFuture. buildFirebaseUser is a static helper that several call classes use in execute to
 * turn a response into a user object.
 */
package auth.api;

import android.content.Context;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.o2_2;
import com.google.android.gms.internal.firebase_auth.z1_2;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzfj;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.internal.zzl;
import com.google.firebase.auth.internal.zzp;
import com.google.firebase.auth.internal.zzr;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

import auth.internal.AuthClientApi;
import auth.internal.ProviderInfoUtils;
import auth.internal.UserAuthClientApi;
import checks.Checks;

/*
 * Dispatches Firebase Auth operations to the auth client that is loaded in the background.
 */
public final class AuthCalls extends AuthClientBase{
    /**
     * Kept only for loadModule, which builds an AuthClientLoader from it together with settings.
     */
    private final Context context;
    private final ApiKey settings;
    /**
     * Future for the loaded client; assigned in the constructor and returned by later loadModule
     * calls once it is non-null.
     */
    private final Future moduleFuture;

    AuthCalls(Context context, ApiKey apiKey) {
        this.context = context;
        this.settings = apiKey;
        // moduleFuture is still null while this line runs, so loadModule submits a new loader here
        // rather than returning a cached future; the result is stored for every later call.
        this.moduleFuture = loadModule();
    }

    // Converts API response to Firebase user model
    static zzp buildFirebaseUser(com.google.firebase.c_2 app, zzfa response) {
        // Both arguments are checked up front because response is read several times below and app
        // is handed to the new user.
        Checks.checkNotNull(app);
        Checks.checkNotNull(response);
        // The list always starts with one zzl built from the whole response and the tag
        // "firebase", followed by one zzl per entry of response.N0(); for example, two entries
        // give a list of three.
        List list = new ArrayList();
        list.add(new zzl(response, "firebase"));
        List<zzfj> userInfos = response.N0();
        // A null or empty N0() result adds nothing, leaving the list with just its first entry.
        if (userInfos != null && !userInfos.isEmpty()) {
            for (int i = 0; i < userInfos.size(); i++) {
                list.add(new zzl(userInfos.get(i)));
            }
        }
        // The user is built from the app and the full list, then its remaining values are copied
        // from the response one setter at a time.
        zzp user = new zzp(app, list);
        // The zzr takes L0() and K0() in that order and is attached through U0 before the other
        // setters run.
        zzr metadata = new zzr(response.L0(), response.K0());
        user.U0(metadata);
        user.W0(response.M0());
        user.V0(response.O0());
        // P0() is passed through ProviderInfoUtils.toInfos before being stored with O0.
        user.O0(ProviderInfoUtils.toInfos(response.P0()));
        return user;
    }

    /*
     * Returns the cached client future, otherwise submits the loader
     */
    @Override
    final Future loadModule() {
        Future existingFuture = moduleFuture;
        // Returning the stored future means repeated calls share one loader result; only a null
        // field leads to a new submission.
        if(existingFuture != null) return existingFuture;
        
        Context ctx = context;
        ApiKey apiKey = settings;
        // The loader gets the same ApiKey and Context the constructor stored; its call() result
        // becomes the value of the returned Future.
        AuthClientLoader loader = new AuthClientLoader(apiKey, ctx);
        // The loader is submitted as a Callable to the executor obtained from z1_2.a().b(o2_2.a),
        // and the Future it returns completes with the AuthenticatorTypeLoader built in
        // AuthClientLoader.call().
        return z1_2.a().b(o2_2.a).submit(loader);
    }

    // Sign in with credential
    public final tasks.Task signInWithCredential(com.google.firebase.c_2 app, AuthCredential token, String code, AuthClientApi callback) {
        // Pattern shared by the public methods: build the call, attach the app and callback,
        // enqueue it, and wrap the task in withFallback so an UnsupportedApiCallException triggers
        // one retry through the call's fallback.
        SignInWithCredentialCall call = (SignInWithCredentialCall) new SignInWithCredentialCall(token, code)
                .withApp(app)
                .withCallback(callback);
        return withFallback(enqueue(call), call);
    }

    public final tasks.Task signInWithEmail(com.google.firebase.c_2 app, EmailAuthCredential credential, AuthClientApi callback) {
        SignInWithEmailCall call = (SignInWithEmailCall) new SignInWithEmailCall(credential)
                .withApp(app)
                .withCallback(callback);
        return withFallback(enqueue(call), call);
    }

    // Fails with status 17015 when the credential's provider is already on the user
    public final tasks.Task signInWithCredentialForUser(
            com.google.firebase.c_2 app,
            FirebaseUser user,
            AuthCredential credential,
            UserAuthClientApi callback) {
        // All four arguments must be non-null before the provider check reads user and credential.
        Checks.checkNotNull(app);
        Checks.checkNotNull(credential);
        Checks.checkNotNull(user);
        Checks.checkNotNull(callback);
        
        List providers = user.L0();
        // A null list from L0() skips this check; on a match the error is returned as an
        // already-failed task from AuthErrors, so nothing is enqueued and withFallback is not
        // applied.
        if(providers != null && providers.contains(credential.E0())) 
            return tasks.PlayTasks.forException(AuthErrors.fromStatus(new Status(17015)));
        
        // Routing depends on the credential's runtime type: email credentials reach the bottom
        // block, phone credentials the middle one, and any other AuthCredential is linked as a
        // federated credential.
        if(!(credential instanceof EmailAuthCredential)) {
            if(!(credential instanceof PhoneAuthCredential)) {
                Checks.checkNotNull(app);
                Checks.checkNotNull(credential);
                Checks.checkNotNull(user);
                Checks.checkNotNull(callback);
                // The same callback is passed to both withCallback and withUserCallback, as in
                // each user-bound call built in this class.
                LinkFederatedCredentialCall linkCredentialCall = (LinkFederatedCredentialCall) 
                        new LinkFederatedCredentialCall(credential)
                        .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
                return withFallback(enqueue(linkCredentialCall), linkCredentialCall);
            }
            
            LinkPhoneCredentialCall linkPhoneCall = (LinkPhoneCredentialCall)
                    new LinkPhoneCredentialCall((PhoneAuthCredential) credential)
                    .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
            return withFallback(enqueue(linkPhoneCall), linkPhoneCall);
        }
        
        EmailAuthCredential emailAuthCredential = (EmailAuthCredential) credential;
        // For email credentials, L0() picks the call: false selects RefreshAccessTokenCall built
        // from the credential, true selects LinkEmailCredentialCall.
        if(!emailAuthCredential.L0()) {
            RefreshAccessTokenCall refreshCall = (RefreshAccessTokenCall)
                    new RefreshAccessTokenCall(emailAuthCredential)
                    .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
            return withFallback(enqueue(refreshCall), refreshCall);
        }
        
        LinkEmailCredentialCall linkEmailCall = (LinkEmailCredentialCall)
                new LinkEmailCredentialCall(emailAuthCredential)
                .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
        return withFallback(enqueue(linkEmailCall), linkEmailCall);
    }

    // Refresh access token using refresh token
    public final tasks.Task getAccessToken(
            com.google.firebase.c_2 app,
            FirebaseUser user,
            String refreshToken,
            UserAuthClientApi callback) {
        GetAccessTokenCall call = (GetAccessTokenCall) new GetAccessTokenCall(refreshToken)
                .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
        // Unlike the other methods, the first attempt already goes through enqueueNoFeatures, the
        // same entry FallbackContinuation uses for fallbacks.
        return withFallback(enqueueNoFeatures(call), call);
    }

    public final tasks.Task signInWithPhoneNumber(com.google.firebase.c_2 app, PhoneAuthCredential credential, String code, AuthClientApi callback) {
        SignInWithPhoneNumberCall call = (SignInWithPhoneNumberCall) new SignInWithPhoneNumberCall(credential, code)
                .withApp(app).withCallback(callback);
        return withFallback(enqueue(call), call);
    }

    public final tasks.Task createUserWithEmailAndPassword(com.google.firebase.c_2 app, String email, String password, AuthClientApi callback) {
        CreateUserWithEmailCall call = (CreateUserWithEmailCall) new CreateUserWithEmailCall(email, password)
                .withApp(app).withCallback(callback);
        return withFallback(enqueue(call), call);
    }

    public final tasks.Task linkWithCredential(
            com.google.firebase.c_2 app,
            FirebaseUser user,
            AuthCredential credential,
            String id,
            UserAuthClientApi callback) {
        // Builds a ReauthenticateWithCredentialOperation from the credential and id, bound to the
        // given user.
        ReauthenticateWithCredentialOperation call = (ReauthenticateWithCredentialOperation)
                new ReauthenticateWithCredentialOperation(credential, id)
                .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
        return withFallback(enqueue(call), call);
    }

    public final tasks.Task linkWithEmail(
            com.google.firebase.c_2 app,
            FirebaseUser user,
            EmailAuthCredential credential,
            UserAuthClientApi callback) {
        // Only the email credential is passed in; the user and callback come from the chained
        // setters.
        ReauthenticateWithEmailLinkOperation call = (ReauthenticateWithEmailLinkOperation)
                new ReauthenticateWithEmailLinkOperation(credential)
                .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
        return withFallback(enqueue(call), call);
    }

    public final tasks.Task linkWithPhone(
            com.google.firebase.c_2 app,
            FirebaseUser user,
            PhoneAuthCredential credential,
            String id,
            UserAuthClientApi callback) {
        ReauthenticateWithPhoneOperation call = (ReauthenticateWithPhoneOperation)
                new ReauthenticateWithPhoneOperation(credential, id)
                .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
        return withFallback(enqueue(call), call);
    }

    public final tasks.Task linkWithIdp(
            com.google.firebase.c_2 app,
            FirebaseUser user,
            String id,
            String idToken,
            String accessToken,
            UserAuthClientApi callback) {
        // The id and both tokens are passed in this order; nothing in this method checks them for
        // null.
        LinkWithIdpCall call = (LinkWithIdpCall)
                new LinkWithIdpCall(id, idToken, accessToken)
                .withApp(app).withUser(user).withCallback(callback).withUserCallback(callback);
        return withFallback(enqueue(call), call);
    }

    /**
     * Takes the same three values as linkWithIdp but without a user, so only withCallback is set.
     */
    public final tasks.Task signInWithIdp(com.google.firebase.c_2 app, String id, String idToken, String accessToken, AuthClientApi callback) {
        SignInWithIdpCall call = (SignInWithIdpCall) new SignInWithIdpCall(id, idToken, accessToken)
                .withApp(app).withCallback(callback);
        return withFallback(enqueue(call), call);
    }

    // Retries through the fallback path when the call fails with UnsupportedApiCallException
    private final tasks.Task withFallback(tasks.Task task, AuthCallback call) {
        // continueWithTask runs FallbackContinuation after the task finishes, whether it succeeded
        // or not; the task it returns replaces the original, so callers see either the first
        // outcome or the fallback's outcome.
        return task.continueWithTask(new FallbackContinuation(this, call));
    }
}
