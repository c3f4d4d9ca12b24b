// Stand-in for com.google.android.play.core.integrity.IntegrityServiceException from the Play
// Integrity client library, which no Maven repository here serves: the failure of a token
// request, with its IntegrityErrorCode.
package com.google.android.play.core.integrity;

public class IntegrityServiceException extends Exception {

    private final int errorCode;

    IntegrityServiceException(int errorCode) {
        super("Integrity API error (" + errorCode + ").");
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
