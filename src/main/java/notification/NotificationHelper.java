/*
 * Posts system notifications from one reused NotificationCompat builder. Both public methods load
 * the same content and alert settings through configureBuilder and differ only in the style they
 * set. Each then finishes with postNotification, which builds the notification and hands it to the
 * NotificationManager. Because the builder is shared, every call overwrites the settings left by
 * the previous one.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

public class NotificationHelper
{
    private NotificationCompat.Builder builder;
    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context)
    {
        this.context = context;
        notificationManager = (NotificationManager)this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(this.context);
    }

    private void configureBuilder(PendingIntent pendingIntent, int smallIcon, Bitmap largeIcon, String ticker, String title, String text, 
            boolean sound, boolean vibrate, boolean lights)
    {
        int defaults = 0;
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(smallIcon);
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        // Tapping the notification fires pendingIntent and then dismisses it.
        builder.setAutoCancel(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        // defaults starts at 0, so with sound and vibrate both false no default alert is used;
        // with both true the flags combine as DEFAULT_SOUND | DEFAULT_VIBRATE.
        if (sound)
        {
            defaults = Notification.DEFAULT_SOUND;
        }
        if (vibrate)
        {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        builder.setDefaults(defaults);
    }

    private void postNotification()
    {
        notification = builder.build();
        // The id comes from the clock; notify with an id that is already showing replaces that
        // notification.
        int id = (int)System.currentTimeMillis() / 1000;
        notificationManager.notify(id, notification);
    }

    public void show(PendingIntent pendingIntent, int smallIcon, Bitmap largeIcon, String ticker, String title, String text, 
            boolean sound, boolean vibrate, boolean lights)
    {
        configureBuilder(pendingIntent, smallIcon, largeIcon, ticker, title, text, sound, vibrate, lights);
        // A style left by showWithBigPicture is dropped from the shared builder.
        builder.setStyle(null);
        postNotification();
    }

    public void showWithBigPicture(PendingIntent pendingIntent, int smallIcon, Bitmap largeIcon, Bitmap bigPicture, String ticker, String title, String text, 
            boolean sound, boolean vibrate, boolean lights)
    {
        configureBuilder(pendingIntent, smallIcon, largeIcon, ticker, title, text, sound, vibrate, lights);
        // The expanded view shows bigPicture and largeIcon, with title and text as its heading and
        // summary.
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        style.bigPicture(bigPicture);
        style.bigLargeIcon(largeIcon);
        style.setBigContentTitle(title);
        style.setSummaryText(text);
        builder.setStyle(style);
        postNotification();
    }
}
