/*
 * Callback interface for the auth service's replies, with one method per result or event kind.
 * FirebaseAuthCallbacksStub maps each incoming transaction code to one of these methods, so
 * changing a signature also means changing the matching parcel reads there.
 */
package auth.api;

import android.os.IInterface;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

public interface FirebaseAuthCallbacks extends IInterface {
	void onVerificationCompleted(Status status, PhoneAuthCredential phoneAuthCredential);

	void onAccountInfo(zzfq accountInfo);

	void onTokenResponse(zzek response);

	/**
	 * Both values arrive in a single transaction and are read in this order under the stub's code
	 * 2.
	 */
	void onUserLoaded(zzff token, zzfa user);

	void onCompleted();

	void onCancelled();

	void onCodeSent(String str);

	void onAutoVerified(PhoneAuthCredential phoneAuthCredential);

	void onTokenRefreshed(String str);

	void onCreateAuthUri(zzeq response);

	void onStatus(Status status);

	void onPhoneCodeSent(String str);

	void onRecaptchaRequired();

	void onSignedIn(zzff token);

	void onSetAccountInfo(zzem response);
}
