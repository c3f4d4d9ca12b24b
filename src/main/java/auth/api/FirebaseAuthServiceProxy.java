/*
 * Client stub for IFirebaseAuthService: each method packs its arguments into the Parcel returned
 * by m() and hands that parcel to B along with a fixed integer code. The write order is the same
 * everywhere: strings via writeString and request or credential objects via b1.c, in parameter
 * order, then the callbacks last via b1.b. Parcel contents are read back sequentially, so each
 * method's write order and code must stay paired with what the service side reads.
 */
package auth.api;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.internal.firebase_auth.b1;
import com.google.android.gms.internal.firebase_auth.p_2;
import com.google.android.gms.internal.firebase_auth.zzcq;
import com.google.android.gms.internal.firebase_auth.zzcu;
import com.google.android.gms.internal.firebase_auth.zzcw;
import com.google.android.gms.internal.firebase_auth.zzcy;
import com.google.android.gms.internal.firebase_auth.zzdm;
import com.google.android.gms.internal.firebase_auth.zzdo;
import com.google.android.gms.internal.firebase_auth.zzdq;
import com.google.android.gms.internal.firebase_auth.zzds;
import com.google.android.gms.internal.firebase_auth.zzdu;
import com.google.android.gms.internal.firebase_auth.zzgc;
import com.google.firebase.auth.EmailAuthCredential;
import com.google.firebase.auth.PhoneAuthCredential;

public final class FirebaseAuthServiceProxy
  extends p_2
  implements IFirebaseAuthService
{
  /**
   * The binder and the fixed interface descriptor string are passed to p_2; this class adds no
   * fields of its own.
   */
  FirebaseAuthServiceProxy(IBinder binder)
  {
    super(binder, "com.google.firebase.auth.api.internal.IFirebaseAuthService");
  }
  
  public final void fetchProvidersForEmail(String value, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    parcel.writeString(value);
    b1.b(parcel, callbacks);
    B(1, parcel);
  }
  
  /**
   * Three same-typed strings are written in parameter order under code 11, so swapping arguments
   * at a call site compiles but changes what each position means.
   */
  public final void sendSignInLinkToEmail(String first, String second, String third, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    parcel.writeString(first);
    parcel.writeString(second);
    parcel.writeString(third);
    b1.b(parcel, callbacks);
    B(11, parcel);
  }
  
  /**
   * A string, then the phone credential, then the callbacks, under code 24.
   */
  public final void linkWithPhoneCredential(String value, PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    parcel.writeString(value);
    b1.c(parcel, credential);
    b1.b(parcel, callbacks);
    B(24, parcel);
  }
  
  /**
   * Code 8; as with code 11, the two strings are told apart only by position.
   */
  public final void signInWithPassword(String first, String second, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    parcel.writeString(first);
    parcel.writeString(second);
    b1.b(parcel, callbacks);
    B(8, parcel);
  }
  
  /**
   * Code 3 carries only a zzgc; setAccountInfo (code 12) sends the same type after a leading
   * string.
   */
  public final void refreshToken(zzgc request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(3, parcel);
  }
  
  public final void getAccessToken(String value, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    parcel.writeString(value);
    b1.b(parcel, callbacks);
    B(2, parcel);
  }
  
  /**
   * Code 111: a single request object then the callbacks, the layout shared by most methods from
   * here on.
   */
  public final void createAccount(zzcu request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(111, parcel);
  }
  
  public final void signInWithPlugin(zzdq request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(108, parcel);
  }
  
  public final void reauthenticateWithPlugin(zzcy request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(124, parcel);
  }
  
  public final void signInWithPhoneNumber(zzdu request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(123, parcel);
  }
  
  public final void updateProfile(zzdo request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(102, parcel);
  }
  
  public final void setAccountInfo(String value, zzgc request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    parcel.writeString(value);
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(12, parcel);
  }
  
  /**
   * Here and in reauthenticateWithPhone (code 23) a credential object is written directly rather
   * than a wrapping request.
   */
  public final void signInWithEmailLink(EmailAuthCredential credential, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, credential);
    b1.b(parcel, callbacks);
    B(29, parcel);
  }
  
  public final void signInWithCredential(zzcq request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(101, parcel);
  }
  
  public final void reauthenticateWithCredential(zzdm request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(103, parcel);
  }
  
  public final void signInAnonymously(zzcw request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(112, parcel);
  }
  
  public final void reauthenticateWithPhone(PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, credential);
    b1.b(parcel, callbacks);
    B(23, parcel);
  }
  
  /**
   * All eighteen methods use distinct codes, so a new method needs one not listed here.
   */
  public final void reauthenticateWithEmailLink(zzds request, FirebaseAuthCallbacks callbacks)
  {
    Parcel parcel = m();
    b1.c(parcel, request);
    b1.b(parcel, callbacks);
    B(129, parcel);
  }
}
