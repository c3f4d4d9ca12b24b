// Stand-in for com.google.firebase.auth.internal.IdTokenListener from firebase-auth-interop, which
// no Maven repository here serves.
package com.google.firebase.auth.internal;

import com.google.firebase.internal.InternalTokenResult;

public interface IdTokenListener {

    void onIdTokenChanged(InternalTokenResult tokenResult);
}
