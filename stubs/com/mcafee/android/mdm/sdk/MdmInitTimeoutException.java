// Stand-in for com.mcafee.android.mdm.sdk.MdmInitTimeoutException from the McAfee MDM SDK, a
// vendor library that no Maven artifact serves. Checked exception thrown when
// the connection to the McAfee MDM service does not come up in time.
package com.mcafee.android.mdm.sdk;

public class MdmInitTimeoutException extends Exception {
    public MdmInitTimeoutException(String message) {
        super(message);
    }
}
