/*
 * Declares the remote auth operations as an IInterface: every method returns void and takes
 * FirebaseAuthCallbacks last, so results arrive through the callbacks. FirebaseAuthServiceProxy
 * implements it by writing arguments into a Parcel under one code per method, and the
 * Reauthenticate operations reach it through AuthServiceProvider.getService().
 */
package auth.api;

import android.os.IInterface;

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

/**
 * Extending IInterface ties each implementation to a binder through asBinder(); a method added
 * here also needs a proxy method with an unused code.
 */
public interface IFirebaseAuthService extends IInterface
{
  public void fetchProvidersForEmail(String value, FirebaseAuthCallbacks callbacks);
  
  public void sendSignInLinkToEmail(String first, String second, String third, FirebaseAuthCallbacks callbacks);
  
  public void linkWithPhoneCredential(String value, PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks);
  
  /**
   * Both strings share a type, so callers must supply them in the order the service side reads
   * them.
   */
  public void signInWithPassword(String first, String second, FirebaseAuthCallbacks callbacks);
  
  /**
   * Takes the same zzgc type as setAccountInfo, which adds a leading string.
   */
  public void refreshToken(zzgc request, FirebaseAuthCallbacks callbacks);
  
  public void getAccessToken(String value, FirebaseAuthCallbacks callbacks);
  
  public void createAccount(zzcu request, FirebaseAuthCallbacks callbacks);
  
  public void signInWithPlugin(zzdq request, FirebaseAuthCallbacks callbacks);
  
  public void reauthenticateWithPlugin(zzcy request, FirebaseAuthCallbacks callbacks);
  
  public void signInWithPhoneNumber(zzdu request, FirebaseAuthCallbacks callbacks);
  
  public void updateProfile(zzdo request, FirebaseAuthCallbacks callbacks);
  
  public void setAccountInfo(String value, zzgc request, FirebaseAuthCallbacks callbacks);
  
  /**
   * Three methods take credential classes directly instead of a request object: this one,
   * linkWithPhoneCredential and reauthenticateWithPhone.
   */
  public void signInWithEmailLink(EmailAuthCredential credential, FirebaseAuthCallbacks callbacks);
  
  public void signInWithCredential(zzcq request, FirebaseAuthCallbacks callbacks);
  
  public void reauthenticateWithCredential(zzdm request, FirebaseAuthCallbacks callbacks);
  
  public void signInAnonymously(zzcw request, FirebaseAuthCallbacks callbacks);
  
  public void reauthenticateWithPhone(PhoneAuthCredential credential, FirebaseAuthCallbacks callbacks);
  
  public void reauthenticateWithEmailLink(zzds request, FirebaseAuthCallbacks callbacks);
}
