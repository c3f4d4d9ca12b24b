/*
 * Unchecked exception that wraps a cause with a message and a severity level, which stays FATAL
 * unless the three-argument constructor sets it.
 */
package com.syneren.android.mdm.exception;

public class CryptException
        extends RuntimeException {
    private Severity level = Severity.FATAL;

    public CryptException(String msg, Exception e) {
        super(msg, e);
    }

    public CryptException(String msg, Exception e, Severity level) {
        this(msg, e);
        this.level = level;
    }

    public enum Severity {
        FATAL,
        ERROR
    }
}
