/*
 * Serializable record of one command run, whose public fields callers set directly, with a
 * one-line toString for logs. status starts at 2, time and logMessageId at null, and the other
 * strings empty.
 */
package com.syneren.android.mdm.syneren;

import java.io.Serializable;
import java.util.Date;

public class CommandLog implements Serializable {

    public Date time = null;
    public String commandId = "";
    public String request = "";
    public Integer logMessageId = null;
    public String parameters = "";
    public int status = 2;
    public int hidden = 0;
    public String error = "";

    @Override
    public String toString() {
        return "COMMAND-LOG: " +
            " TIME:" + time +
            " CMDID:" + commandId +
            " REQUEST:" + request +
            " LOGMSGID:" + (logMessageId == null ? "null" : logMessageId.toString()) +
            " PARAM:" + parameters +
            " STATUS:" + status +
            " ERROR:" + error +
            " HIDE:" + hidden;
    }
}
