package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Keeps one builder for its lifetime; every show call reconfigures that same builder and then
 * posts it.
 */
public class NotificationHelper
{
    private android.support.v4.app.ae.d builder;
    private Context context;
    private Notification notification;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context)
    {
        this.context = context;
        // "notification" is the value of Context.NOTIFICATION_SERVICE.
        notificationManager = (NotificationManager)this.context.getSystemService("notification");
        builder = new android.support.v4.app.ae.d(this.context);
    }

    private void configureBuilder(PendingIntent pendingintent, int i, Bitmap bitmap, String s, String s1, String s2, 
            boolean flag, boolean flag1, boolean flag2)
    {
        int j = 0;
        builder.a(pendingintent);
        builder.a(bitmap);
        builder.a(i);
        builder.c(s);
        builder.a(s1);
        builder.b(s2);
        builder.a(System.currentTimeMillis());
        builder.a(true);
        builder.c(2);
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
        builder.b(j);
    }

    private void postNotification()
    {
        notification = builder.a();
        // The cast applies before the division, so the low 32 bits of the clock are divided. Posts
        // within the same 1000 ms window can share an id, and the later one replaces the earlier.
        int i = (int)System.currentTimeMillis() / 1000;
        notificationManager.notify(i, notification);
    }

    public void show(PendingIntent pendingintent, int i, Bitmap bitmap, String s, String s1, String s2, 
            boolean flag, boolean flag1, boolean flag2)
    {
        configureBuilder(pendingintent, i, bitmap, s, s1, s2, flag, flag1, flag2);
        postNotification();
    }

    public void showWithBigPicture(PendingIntent pendingintent, int i, Bitmap bitmap, Bitmap bitmap1, String s, String s1, String s2, 
            boolean flag, boolean flag1, boolean flag2)
    {
        // Common fields are set first and the style after them; the notification is built only
        // after both.
        configureBuilder(pendingintent, i, bitmap, s, s1, s2, flag, flag1, flag2);
        android.support.v4.app.ae.b style = new android.support.v4.app.ae.b();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = true;
        options.inSampleSize = 2;
        style.a(bitmap1);
        style.b(bitmap);
        style.a(s1);
        style.b(s2);
        builder.a(style);
        postNotification();
    }
}
