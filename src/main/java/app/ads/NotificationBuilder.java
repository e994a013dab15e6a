/*
 * Builds and posts status bar notifications from the caller's intent, icons and texts; show() only
 * hands its arguments to build(). On API 26 and up a notification needs a channel, so one with a
 * fixed id, named after the app's package, is created before the builder is made; older systems
 * use the builder without a channel. Each post gets an id taken from the clock, so a new
 * notification normally sits beside earlier ones instead of replacing them.
 */
package app.ads;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

/**
 * Posts the SDK's status bar notifications.
 */
class NotificationBuilder {
    private static final String CHANNEL = "garvonia_ads";

    private final Context context;

    NotificationBuilder(Context context) {
        this.context = context;
    }

    void show(PendingIntent intent, int smallIcon, Bitmap largeIcon, String ticker, String title, String text,
              boolean sound, boolean vibrate, boolean autoCancel) {
        build(intent, smallIcon, largeIcon, ticker, title, text, sound, vibrate, autoCancel);
    }

    /**
     * Builds the notification and posts it; each call posts a new one.
     */
    void build(PendingIntent intent, int smallIcon, Bitmap largeIcon, String ticker, String title, String text,
               boolean sound, boolean vibrate, boolean autoCancel) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist only from API 26, and creating a channel whose id already
        // exists does not fail, so this runs on every post.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getPackageName(), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // The two flags combine by bitwise OR; with both false the defaults are 0 and the
        // notification neither sounds nor vibrates, while sound alone gives just DEFAULT_SOUND.
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0);
        builder.setContentIntent(intent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(defaults)
                .setAutoCancel(autoCancel);
        if (largeIcon != null) {
            builder.setLargeIcon(largeIcon);
        }
        // The clock modulo Integer.MAX_VALUE fits an int and is never negative; for example
        // 2147483650 ms gives the id 3.
        manager.notify((int) (System.currentTimeMillis() % Integer.MAX_VALUE), builder.build());
    }
}
