package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

/**
 * Keeps one builder for its lifetime; every show call reconfigures that same builder and then
 * posts it.
 */
public class NotificationHelper
{
    private NotificationCompat.Builder builder;
    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context)
    {
        this.context = context;
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        notificationManager = (NotificationManager)this.context.getSystemService("notification");
        builder = new NotificationCompat.Builder(this.context);
    }

    private void configureBuilder(PendingIntent pendingintent, int i, Bitmap bitmap, String s, String s1, String s2, 
            boolean flag, boolean flag1, boolean flag2)
    {
        int j = 0;
        builder.setContentIntent(pendingintent);
        builder.setLargeIcon(bitmap);
        builder.setSmallIcon(i);
        builder.setTicker(s);
        builder.setContentTitle(s1);
        builder.setContentText(s2);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        builder.setPriority(2);
        // The icon argument i has already been handed to the builder, so i is reused as a scratch
        // bit mask: 1 when flag, plus 2 when flag1. Both true give 3.
        i = j;
        if (flag)
        {
            i = 1;
        }
        context.getPackageManager();
        j = i;
        if (flag1)
        {
            j = i | 2;
        }
        builder.setDefaults(j);
    }

    private void postNotification()
    {
        notification = builder.build();
        // The cast applies before the division, so the low 32 bits of the clock are divided. Posts
        // within the same 1000 ms window can share an id, and the later one replaces the earlier.
        int i = (int)System.currentTimeMillis() / 1000;
        notificationManager.notify(i, notification);
    }

    public void show(PendingIntent pendingintent, int i, Bitmap bitmap, String s, String s1, String s2, 
            boolean flag, boolean flag1, boolean flag2)
    {
        configureBuilder(pendingintent, i, bitmap, s, s1, s2, flag, flag1, flag2);
        // A style left by showWithBigPicture is dropped from the shared builder.
        builder.setStyle(null);
        postNotification();
    }

    public void showWithBigPicture(PendingIntent pendingintent, int i, Bitmap bitmap, Bitmap bitmap1, String s, String s1, String s2, 
            boolean flag, boolean flag1, boolean flag2)
    {
        // Common fields are set first and the style after them; the notification is built only
        // after both.
        configureBuilder(pendingintent, i, bitmap, s, s1, s2, flag, flag1, flag2);
        NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 2;
        style.bigPicture(bitmap1);
        style.bigLargeIcon(bitmap);
        style.setBigContentTitle(s1);
        style.setSummaryText(s2);
        builder.setStyle(style);
        postNotification();
    }
}
