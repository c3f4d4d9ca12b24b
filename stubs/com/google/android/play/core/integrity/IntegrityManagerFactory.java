// Stand-in for com.google.android.play.core.integrity.IntegrityManagerFactory from the Play
// Integrity client library, which no Maven repository here serves. Only the member the app calls.
package com.google.android.play.core.integrity;

import android.content.Context;

public final class IntegrityManagerFactory {

    private IntegrityManagerFactory() {
    }

    public static IntegrityManager create(Context context) {
        return new IntegrityManager(context.getApplicationContext());
    }
}
