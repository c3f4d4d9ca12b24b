// Stand-in for com.google.firebase.auth.internal.InternalAuthProvider from firebase-auth-interop,
// which no Maven repository here serves. Only the members that auth.token's
// FirebaseAuthCredentialsProvider calls are here.
package com.google.firebase.auth.internal;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.GetTokenResult;

public interface InternalAuthProvider {

    Task<GetTokenResult> getAccessToken(boolean forceRefresh);

    String getUid();

    void addIdTokenListener(IdTokenListener listener);
}
