// Stand-in for com.mcafee.mdm.connmgr.IPCSecurityLog from the McAfee MDM SDK, a vendor library
// that no Maven artifact serves. One security log record as the service returns it: a() is the
// text and b() the time in milliseconds.
package com.mcafee.mdm.connmgr;

public class IPCSecurityLog {
    private final String text;
    private final long time;

    public IPCSecurityLog(String text, long time) {
        this.text = text;
        this.time = time;
    }

    public String a() {
        return text;
    }

    public long b() {
        return time;
    }
}
