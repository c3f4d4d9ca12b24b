// Stand-in for com.mcafee.android.mdm.sdk.MdmStateWrongException from the McAfee MDM SDK, a
// vendor library that no Maven artifact serves. Checked exception thrown when
// the McAfee MDM service is not ready for the call (not logged in).
package com.mcafee.android.mdm.sdk;

public class MdmStateWrongException extends Exception {
    public MdmStateWrongException(String message) {
        super(message);
    }
}
