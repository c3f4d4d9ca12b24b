// Stand-in for com.mcafee.android.mdm.sdk.MdmServiceDeadException from the McAfee MDM SDK, a
// vendor library that no Maven artifact serves. Checked exception thrown when
// the binder of the McAfee MDM service has died.
package com.mcafee.android.mdm.sdk;

public class MdmServiceDeadException extends Exception {
    public MdmServiceDeadException(String message) {
        super(message);
    }
}
