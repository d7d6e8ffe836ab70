/*
 * Reports, through NotificationManagerCompat, whether the user allows this app to post
 * notifications.
 */
package notification;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

public abstract class NotificationPermission {

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat
                .from(context)
                .areNotificationsEnabled();
    }

}
