// Stand-in for com.google.firebase.firestore.util.Listener from firebase-firestore, which no Maven
// repository here serves.
package com.google.firebase.firestore.util;

public interface Listener<T> {

    void onValue(T value);
}
