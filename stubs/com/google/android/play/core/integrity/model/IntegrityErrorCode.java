// Stand-in for com.google.android.play.core.integrity.model.IntegrityErrorCode from the Play
// Integrity client library, which no Maven repository here serves: the codes the stand-in
// IntegrityManager reports.
package com.google.android.play.core.integrity.model;

public final class IntegrityErrorCode {
    public static final int PLAY_STORE_NOT_FOUND = -2;
    public static final int NONCE_TOO_SHORT = -10;

    private IntegrityErrorCode() {
    }
}
