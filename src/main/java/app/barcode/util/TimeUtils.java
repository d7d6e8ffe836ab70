/*
 * Turns epoch milliseconds into absolute or relative labels in the device's locale.
 */
package app.barcode.util;

import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time labels of the history lists.
 */
public class TimeUtils {

    /** A date and minute, e.g. "2024-05-01 14:30". */
    public static String formatDate(long millis) {
        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
    }

    /** The time relative to now in the device's language, e.g. "5分钟前". */
    public static String formatRelative(long millis) {
        // Minute resolution means spans are given in minutes or larger units.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
