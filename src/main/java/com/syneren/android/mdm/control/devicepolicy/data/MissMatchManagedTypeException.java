/*
 * Checked exception whose message is fixed text reporting that the management type setting did not
 * match.
 */
package com.syneren.android.mdm.control.devicepolicy.data;

public class MissMatchManagedTypeException
        extends Exception {
    @Override
    public String getMessage() {
        return "An error occurred because the management type setting did not match.";
    }
}
