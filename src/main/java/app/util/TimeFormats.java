/*
 * Converts between epoch milliseconds and text: a local HH:mm clock, and ISO 8601 timestamps with
 * a numeric or Z offset. parseIso8601 picks patterns by the string's suffix and returns 0 instead
 * of throwing when none of them matches.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class TimeFormats {
    public static String formatClock(long time) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(time);
        // Uses the device's default time zone and locale.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    public static String formatIso8601(long time) {
        Date date = new Date(time);
        // XXX writes the device zone's offset, such as +09:00, or Z when the offset is zero.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
        return sdf.format(date);
    }

    public static long parseIso8601(String xmlDate) {
        Date date;
        // A trailing Z is matched as literal text and read as UTC. Other strings try an offset
        // like +0900 first, then one like +09:00.
        if (xmlDate.endsWith("Z")) {
            TimeZone utc = TimeZone.getTimeZone("UTC");
            Calendar cal = Calendar.getInstance(utc);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            sdf.setTimeZone(cal.getTimeZone());
            try {
                date = sdf.parse(xmlDate);
            } catch (ParseException e) {
                // 0 is the failure value, which is also the epoch itself, so callers cannot tell
                // the two apart.
                return 0L;
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT);
            try {
                date = sdf.parse(xmlDate);
            } catch (ParseException e) {
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ROOT);
                try {
                    date = sdf.parse(xmlDate);
                } catch (ParseException e2) {
                    return 0L;
                }
            }
        }

        return date.getTime();
    }
}
