/*
 * Parses and formats "yyyy/MM/dd HH:mm Z" date strings that carry a UTC offset, and also checks
 * clock strings and builds a GMT display form. Each method creates its own SimpleDateFormat, so no
 * formatter instance is shared. Parse failures come back as false or null rather than exceptions.
 */
package app.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

public abstract class DateTimes {
    /**
     * Parsing is lenient and only needs a readable HH:mm at the start. So "25:70" passes by
     * rolling over, and so does "12:30xyz".
     */
    public static boolean isValidClock(String hhmm) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            sdf.parse(hhmm);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Expects a numeric offset at the end, such as "+0900". Null or unparsable input gives null.
     */
    public static Date parseDateTime(String utcDateTime) {
        if (utcDateTime == null) {
            return null;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm Z", Locale.US);
        try {
            return sdf.parse(utcDateTime);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Turns an offset-bearing string into device-local time without an offset, or null if it
     * cannot be parsed.
     */
    public static String reformatDateTime(String utcDateTime) {
        Date date = parseDateTime(utcDateTime);
        if (date != null) {
            return formatDateTime(date);
        }

        return null;
    }

    /**
     * Formats in the device's default time zone and writes no offset.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
        return sdf.format(date);
    }

    public static String formatGmt(Date date) {
        String gmt = "";
        if (date != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm:ss z", Locale.US);
            // A zero-offset zone makes the z field print GMT whatever the device zone is.
            sdf.setTimeZone(new SimpleTimeZone(0, "GMT"));
            gmt = sdf.format(date);
        }

        return gmt;
    }

    /**
     * Formats epoch milliseconds in UTC with a "+0000" suffix.
     */
    public static synchronized String formatUtc(long time) {
        return formatUtcWithOffset(new Date(time));
    }

    /**
     * Either path yields text that ends in " +0000". The fallback formats without the Z field and
     * appends the suffix as literal text.
     */
    public static synchronized String formatUtcWithOffset(Date originalDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm Z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utcWithOffset = sdf.format(originalDate);

        // if the formatted offset is not "+0000", append it explicitly
        if (!TextUtils.isEmpty(utcWithOffset) && !utcWithOffset.contains("+0000")) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.US);
            sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
            utcWithOffset = sdf2.format(originalDate) + " +0000";
        }

        return utcWithOffset;
    }
}
