/*
 * Formats a millisecond duration as compact text such as "+1d1h1m1s5ms" and prints it to a
 * PrintWriter. Every print goes through printFormatted, which holds a static lock while
 * formatDuration fills a static char buffer and the filled part is copied into a String. The
 * buffer and its replacement are therefore only touched under that lock. printDelta prints the
 * difference of two timestamps, or "--" when now is zero.
 */
package app.util2;

import java.io.PrintWriter;

public abstract class DurationFormatter {

    private static final Object lock = new Object();
    /**
     * Shared output area for formatDuration, guarded by lock; it is replaced by a larger array
     * when a pad wider than its length is requested.
     */
    private static char[] buffer = new char[24];

    public static void printDuration(long duration, PrintWriter pw) {
        printFormatted(duration, pw, 0);
    }

    public static void printDelta(long now, long start, PrintWriter pw) {
        // A now of zero prints "--" instead of a difference, whatever start is.
        if (now == 0) {
            pw.print("--");
            return;
        }
        printFormatted(now - start, pw, 0);
    }

    public static void printFormatted(long duration, PrintWriter pw, int pad) {
        // The lock covers both formatting and the copy out of the buffer, so another thread cannot
        // overwrite the characters before they are printed.
        synchronized (lock) {
            int len = formatDuration(duration, pad);
            pw.print(new String(buffer, 0, len));
        }
    }

    // Writes the duration into the shared buffer, right-aligned to pad chars, and returns its length.
    private static int formatDuration(long n, int pad) {
        // The only place the static buffer is replaced, reached only from printFormatted inside
        // the lock.
        if (buffer.length < pad) {
            buffer = new char[pad];
        }
        char[] tmp = buffer;
        int tmpLen = 0;

        // Zero is written without sign or unit, right-aligned: pad 4 gives three spaces then "0",
        // and pad 0 gives just "0".
        if (n == 0) {
            while (--pad > 0) {
                tmp[tmpLen++] = ' ';
            }
            tmp[tmpLen++] = '0';
            return tmpLen;
        }

        final char prefix;
        if (n > 0) {
            prefix = '+';
        } else {
            prefix = '-';
            n = -n;
        }

        // Splits off the milliseconds and breaks whole seconds into days, hours and minutes. For
        // example, 90061005 gives millis 5 and seconds 90061, which becomes 1 day, 1 hour, 1
        // minute and 1 second, printed with pad 0 as "+1d1h1m1s5ms".
        final int millis = (int) (n % 1000);
        int seconds = (int) Math.floor(n / 1000);

        int days = 0, hours = 0, minutes = 0;
        if (seconds > 24 * 60 * 60) {
            days = seconds / (24 * 60 * 60);
            seconds -= days * (24 * 60 * 60);
        }

        if (seconds > 60 * 60) {
            hours = seconds / (60 * 60);
            seconds -= hours * (60 * 60);
        }

        if (seconds > 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }

        // With padding, the printed width is measured first so leading spaces can be written
        // before the text. unitLength mirrors appendUnit's digit rules, the ms suffix counts 2,
        // and the final +1 is the sign. For example, 61005 with pad 10 measures 11
        // ("+1m01s005ms"), so no spaces are added.
        if (pad != 0) {
            int len = unitLength(days, 1, false, 0);
            len += unitLength(hours, 1, len > 0, 2);
            len += unitLength(minutes, 1, len > 0, 2);
            len += unitLength(seconds, 1, len > 0, 2);

            len += unitLength(millis, 2, true, len > 0 ? 3 : 0) + 1;
            while (len < pad) {
                tmp[tmpLen++] = ' ';
                len++;
            }
        }

        tmp[tmpLen++] = prefix;
        int start = tmpLen;

        // With a pad, each unit after the first one printed is zero-filled to 2 digits and millis
        // to 3. Without a pad, every unit uses its natural width.
        boolean zeroDate = pad != 0;
        tmpLen = appendUnit(tmp, days, 'd', tmpLen, false, 0);
        tmpLen = appendUnit(tmp, hours, 'h', tmpLen, tmpLen != start, zeroDate ? 2 : 0);
        tmpLen = appendUnit(tmp, minutes, 'm', tmpLen, tmpLen != start, zeroDate ? 2 : 0);
        tmpLen = appendUnit(tmp, seconds, 's', tmpLen, tmpLen != start, zeroDate ? 2 : 0);
        tmpLen = appendUnit(tmp, millis, 'm', tmpLen, true, (zeroDate && tmpLen != start) ? 3 : 0);
        tmp[tmpLen++] = 's';
        return tmpLen;
    }

    /**
     * Returns the digits appendUnit would write for i plus n suffix chars. A unit that is zero and
     * not forced takes 0, and a forced start of 3 or 2 counts that many digits even for small
     * values.
     */
    private static int unitLength(int i, int n, boolean force, int start) {
        return (i > 99 || (force && start >= 3)) ? n + 3 : (i > 9 || (force && start >= 2)) ? n + 2 : (force || i > 0) ? n + 1 : 0;
    }

    private static int appendUnit(
            char[] tmp, int i, char unit, int tmpLen, boolean force, int start) {
        // An unforced unit is skipped when its value is zero or below, which is how leading units
        // such as days vanish.
        boolean zeroPad = force;
        if (!zeroPad && i <= 0) {
            return tmpLen;
        }
        int startPos = tmpLen;
        // Writes the hundreds digit when 3 digits are forced or the value exceeds 99.
        if (zeroPad && start >= 3 || i > 99) {
            int n = i / 100;
            tmp[tmpLen++] = (char) (n + '0');
            i -= n * 100;
        }
        // The tens digit is written when forced, when the value exceeds 9, or when a hundreds
        // digit was just written, so an inner zero is kept: 105 prints "105", not "15".
        if (zeroPad && start >= 2 || i > 9 || startPos != tmpLen) {
            int n = i / 10;
            tmp[tmpLen++] = (char) (n + '0');
            i -= n * 10;
        }
        tmp[tmpLen++] = (char) (i + '0');
        tmp[tmpLen++] = unit;
        return tmpLen;
    }
}
