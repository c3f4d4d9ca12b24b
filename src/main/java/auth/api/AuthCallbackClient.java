/*
 * Call lambdas cast their client to this to reach getService().
 */
package auth.api;

public interface AuthCallbackClient extends com.google.android.gms.common.api.a_2.f_2 {
	IFirebaseAuthService getService();
}
