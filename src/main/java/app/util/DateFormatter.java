/*
 * Converts between Date and three text layouts: an ISO-like date-time with a literal Z, a plain
 * year-month-day date, and a day/month/year time for display. Every helper builds a fresh
 * SimpleDateFormat, so no formatter instance is shared between calls, and the parse methods print
 * the exception and return null instead of throwing.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatIsoDateTime(Date date) {

        // The six S letters pad milliseconds to six digits, so 123 ms is written as .000123Z; the
        // Z is literal text, so the clock time of the default time zone is written.
        return isoDateTimeFormat().format(date);
    }

    public static String formatDate(Date date) {

        return dateFormat().format(date);
    }

    public static Date parseIsoDateTime(String date) {
        try {
            // SimpleDateFormat reads the fraction as milliseconds, so a six-digit fraction loses its
            // last three digits first.
            return isoDateTimeFormat().parse(date.replaceFirst("(\\.\\d{3})\\d{3}Z$", "$1Z"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // try without fractional seconds
        try {
            // Reached only after the fractional form fails, for strings with no fraction part.
            return isoDateTimeFormatNoMillis().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Date parseDate(String date) {
        try {
            return dateFormat().parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String formatDateTime(final Date date) {
        return new SimpleDateFormat("dd/MM/yyyy HH:mm").format(date);
    }

    private static SimpleDateFormat isoDateTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'", Locale.getDefault());
    }

    private static SimpleDateFormat isoDateTimeFormatNoMillis() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
    }

    private static SimpleDateFormat dateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    }
}
