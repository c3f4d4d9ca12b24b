// Stand-in for com.google.firebase.internal.InternalTokenResult from firebase-auth-interop, which no
// Maven repository here serves. IdTokenListener hands it over; its one caller reads nothing from it.
package com.google.firebase.internal;

public class InternalTokenResult {
}
