/*
 * Unchecked exception that carries another exception as its cause.
 */
package com.syneren.android.mdm.push.common;

public class ReflectRuntimeException extends RuntimeException {
    public ReflectRuntimeException(Exception e) {
        super(e);
    }
}
