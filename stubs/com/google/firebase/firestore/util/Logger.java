// Stand-in for com.google.firebase.firestore.util.Logger from firebase-firestore, which no Maven
// repository here serves. Only warn is called; it formats the message and logs it as a warning.
package com.google.firebase.firestore.util;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void warn(String tag, String message, Object... args) {
        Log.w("Firestore", tag + ": " + String.format(message, args));
    }
}
