/*
 * Checked exception that carries either a plain message or a wrapped cause exception.
 */
package com.syneren.android.mdm.control;

public class BindServiceException extends Exception {
    public BindServiceException(String message) {
        super(message);
    }

    public BindServiceException(Exception e) {
        super(e);
    }
}
