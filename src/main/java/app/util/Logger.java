/*
 * Static logging layer over logcat, with one global enabled switch. The public methods choose a
 * default or given tag and pass to a private method for each level. When enabled, every level goes
 * through writeChunked, which splits long messages and lets formatMessage prefix each piece with
 * the caller's location. When disabled, only warnings and errors reach logcat, as one line with
 * the cause's message folded in; debug, info and verbose output is dropped.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import com.syneren.android.mdm.SynerenApplication;

public abstract class Logger {
    public static String logFolder;
    public static String logFileName;
    /**
     * False by default, so until setEnabled(true) only warn and error produce output.
     */
    public static boolean enabled = false;
    /**
     * The message text is split at this many characters before formatting, so each logcat line
     * holds at most this much of the message plus a location prefix.
     */
    private static int maxChunkLength = 1024;

    public static void debug(String msg) {
        logDebug("CLOMOMDM", msg, (Throwable) null);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg, (Throwable) null);
    }

    public static void error(String msg) {
        logError("CLOMOMDM", msg, (Throwable) null);
    }

    public static void errorWithCause(String msg, Throwable cause) {
        logError("CLOMOMDM", msg, cause);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg, (Throwable) null);
    }

    public static void errorWithTag(String tag, String msg, Throwable cause) {
        logError(tag, msg, cause);
    }

    /**
     * When enabled, the message is prefixed with the method, file and line of stack frame 4. For a
     * first chunk the frames are formatMessage, writeChunked, logWarn, warn and then the caller,
     * so frame 4 is the code that called warn. For a later chunk the extra recursive writeChunked
     * frame puts warn, a Logger method, at index 4, so continuation chunks get no prefix. When
     * disabled, the cause's message is added as "[detail]" text instead.
     */
    private static String formatMessage(String msg, Throwable e) {
        if (msg == null) {
            msg = "null";
        }

        if (enabled) {
            StackTraceElement[] stackTraces = (new Throwable()).getStackTrace();
            if (stackTraces.length > 4) {
                if (!stackTraces[4].getClassName().equals(Logger.class.getName())) {
                    msg = stackTraces[4].getMethodName() + "(" + stackTraces[4].getFileName() + ":" + stackTraces[4].getLineNumber() + ") " + msg;
                }
            } else {
                msg = stackTraces[3].getMethodName() + "(" + stackTraces[3].getFileName() + ":" + stackTraces[3].getLineNumber() + ") " + msg;
            }
        } else if (e != null) {
            msg = String.format("%s [detail]: %s", msg, e.getMessage());
        }

        return msg;
    }

    public static void info(String msg) {
        logInfo("CLOMOMDM", msg, (Throwable) null);
    }

    public static void info(String tag, String msg) {
        logInfo(tag, msg, (Throwable) null);
    }

    /**
     * writeChunked receives the raw msg because it formats each chunk itself; the preformatted
     * text goes only to sendLog.
     */
    private static void logDebug(String tag, String msg, Throwable cause) {
        String formattedMessage = formatMessage(msg, (Throwable) null);
        if (enabled) {
            writeChunked("d", tag, msg, cause);
            sendLog("d", tag, formattedMessage);
        }

    }

    /**
     * Errors are always written. When enabled they are chunked with the cause's stack trace;
     * otherwise they go out as one line with the cause's message added.
     */
    private static void logError(String tag, String msg, Throwable cause) {
        String formattedMessage = formatMessage(msg, cause);
        if (enabled) {
            writeChunked("e", tag, msg, cause);
            sendLogEntry("e", tag, formattedMessage, cause);
        } else {
            Log.e(tag, formattedMessage);
        }

    }

    private static void logInfo(String tag, String msg, Throwable cause) {
        String formattedMessage = formatMessage(msg, (Throwable) null);
        if (enabled) {
            writeChunked("i", tag, msg, cause);
            sendLog("i", tag, formattedMessage);
        }

    }

    /**
     * Unlike the other levels, verbose passes the unformatted message on.
     */
    private static void logVerbose(String tag, String msg, Throwable cause) {
        if (enabled) {
            writeChunked("v", tag, msg, cause);
            sendLog("v", tag, msg);
        }

    }

    /**
     * Same routing as logError, but at warning level.
     */
    private static void logWarn(String tag, String msg, Throwable cause) {
        String formattedMessage = formatMessage(msg, cause);
        if (enabled) {
            writeChunked("w", tag, msg, cause);
            sendLogEntry("w", tag, formattedMessage, cause);
        } else {
            Log.w(tag, formattedMessage);
        }

    }

    private static void sendLog(String level, String tag, String msg) {
        sendLogEntry(level, tag, msg, (Throwable) null);
    }

    private static void sendLogEntry(String level, String tag, String msg, Throwable cause) {
        SynerenApplication.AppStatus.isUserLocked();
    }

    /**
     * Writes the message to logcat in chunks of maxChunkLength, recursing for the remainder.
     */
    private static void writeChunked(String msgType, String tag, String msg, Throwable cause) {
        String nextChunk = "";
        // Example: a 2500-character message is logged as chunks of 1024, 1024 and 452 characters.
        if (!TextUtils.isEmpty(msg) && msg.length() > maxChunkLength) {
            nextChunk = msg.substring(maxChunkLength);
            msg = msg.substring(0, maxChunkLength);
        }


        String formattedChunk = formatMessage(msg, cause);
        // An unknown msgType writes nothing for this chunk, but later chunks are still processed.
        switch (msgType) {
        case "d":
            Log.d(tag, formattedChunk);
            break;
        case "i":
            Log.i(tag, formattedChunk);
            break;
        case "v":
            Log.v(tag, formattedChunk);
            break;
        case "w":
            Log.w(tag, formattedChunk, cause);
            break;
        case "e":
            Log.e(tag, formattedChunk, cause);
            break;
        }

        // continue writing next chunk
        if (!TextUtils.isEmpty(nextChunk)) {
            // Passing null means only the first chunk carries the cause's stack trace.
            writeChunked(msgType, tag, nextChunk, null);
        }
    }

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void verbose(String msg) {
        logVerbose("CLOMOMDM", msg, (Throwable) null);
    }

    public static void verbose(String tag, String msg) {
        logVerbose(tag, msg, (Throwable) null);
    }

    public static void warn(String msg) {
        logWarn("CLOMOMDM", msg, (Throwable) null);
    }

    public static void warnWithCause(String msg, Throwable cause) {
        logWarn("CLOMOMDM", msg, cause);
    }

    public static void warn(String tag, String msg) {
        logWarn(tag, msg, (Throwable) null);
    }
}
