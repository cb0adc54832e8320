package common.support.app;

import android.app.Notification;
import android.content.Context;

/**
 * Stand-in for a library's notification helper, which no registry serves. Nothing in the app says
 * what it changes, so it leaves the notification as built.
 */
public class NotificationHelper {

    public static void prepare(Context context, Notification notification) {
    }
}
