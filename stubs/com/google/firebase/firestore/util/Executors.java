// Stand-in for com.google.firebase.firestore.util.Executors from firebase-firestore, which no Maven
// repository here serves. Only the background executor is used: a pool of threads for work that
// must not run on the main thread.
package com.google.firebase.firestore.util;

import java.util.concurrent.Executor;

public final class Executors {

    public static final Executor BACKGROUND_EXECUTOR = java.util.concurrent.Executors.newCachedThreadPool();

    private Executors() {
    }
}
