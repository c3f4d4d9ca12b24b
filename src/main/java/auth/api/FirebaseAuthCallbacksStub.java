/*
 * Receiving side of the callbacks binder interface. The constructor passes the descriptor string
 * to the a_2 superclass. m decodes each transaction code from the data parcel and forwards it to
 * the matching FirebaseAuthCallbacks method, which subclasses must implement.
 */
package auth.api;

import android.os.Parcel;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth.zzek;
import com.google.android.gms.internal.firebase_auth.zzem;
import com.google.android.gms.internal.firebase_auth.zzeq;
import com.google.android.gms.internal.firebase_auth.zzfa;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.android.gms.internal.firebase_auth.zzfq;
import com.google.firebase.auth.PhoneAuthCredential;

public abstract class FirebaseAuthCallbacksStub extends com.google.android.gms.internal.firebase_auth.a_2 implements FirebaseAuthCallbacks {
	public FirebaseAuthCallbacksStub() {
		super("com.google.firebase.auth.api.internal.IFirebaseAuthCallbacks");
	}

	@Override
	protected final boolean m(int code, Parcel data, Parcel reply, int flags) {
		// Codes 1 to 15 each map to exactly one callback; parcelable arguments are read with b1.a
		// and the type's CREATOR, strings with readString, and reply is never written.
		switch(code) {
			case 1:
				onSignedIn((zzff) com.google.android.gms.internal.firebase_auth.b1.a(data, zzff.CREATOR));
				return true;
			case 2:
				// Parcel reads are positional, so the zzff must be read before the zzfa;
				// reordering these reads would decode the wrong values.
				onUserLoaded((zzff) com.google.android.gms.internal.firebase_auth.b1.a(data, zzff.CREATOR), (zzfa) com.google.android.gms.internal.firebase_auth.b1.a(data, zzfa.CREATOR));
				return true;
			case 3:
				onCreateAuthUri((zzeq) com.google.android.gms.internal.firebase_auth.b1.a(data, zzeq.CREATOR));
				return true;
			case 4:
				onAccountInfo((zzfq) com.google.android.gms.internal.firebase_auth.b1.a(data, zzfq.CREATOR));
				return true;
			case 5:
				onStatus((Status) com.google.android.gms.internal.firebase_auth.b1.a(data, Status.CREATOR));
				return true;
			case 6:
				// Codes 6, 7 and 13 carry no arguments, so nothing is read from data for them.
				onRecaptchaRequired();
				return true;
			case 7:
				onCompleted();
				return true;
			case 8:
				onCodeSent(data.readString());
				return true;
			case 9:
				onPhoneCodeSent(data.readString());
				return true;
			case 10:
				onAutoVerified((PhoneAuthCredential) com.google.android.gms.internal.firebase_auth.b1.a(data, PhoneAuthCredential.CREATOR));
				return true;
			case 11:
				onTokenRefreshed(data.readString());
				return true;
			case 12:
				onVerificationCompleted((Status) com.google.android.gms.internal.firebase_auth.b1.a(data, Status.CREATOR), (PhoneAuthCredential) com.google.android.gms.internal.firebase_auth.b1.a(data, PhoneAuthCredential.CREATOR));
				return true;
			case 13:
				onCancelled();
				return true;
			case 14:
				onTokenResponse((zzek) com.google.android.gms.internal.firebase_auth.b1.a(data, zzek.CREATOR));
				return true;
			case 15:
				onSetAccountInfo((zzem) com.google.android.gms.internal.firebase_auth.b1.a(data, zzem.CREATOR));
				return true;
			default:
				// Unknown codes call no handler and return false.
				return false;
		}
	}
}
