/*
 * Posts one plain and one big-picture notification through NotificationHelper and reads each back
 * from ShadowNotificationManager. It checks the texts, ticker, content intent, defaults and
 * auto-cancel flag. The manager is cleared between the two posts, so each read takes the only
 * notification posted.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import tic.tac.toe.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void showsAPlainAndABigPictureNotification() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager manager = shadowOf(notificationManager);
        // The same PendingIntent object is expected back as the notification's contentIntent.
        PendingIntent intent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        NotificationHelper helper = new NotificationHelper(context);

        // With the two leading flags true and the third false, the defaults are expected to be
        // exactly sound plus vibrate.
        helper.show(intent, R.drawable.ic_player1_l, icon, "ticker", "title", "text", true, true, false);
        Notification plain = manager.getAllNotifications().get(0);
        assertEquals("title", plain.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("text", plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("ticker", plain.tickerText.toString());
        assertSame(intent, plain.contentIntent);
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, plain.defaults);
        // The flags are masked because other flags may also be set; only auto-cancel is checked.
        assertEquals(Notification.FLAG_AUTO_CANCEL, plain.flags & Notification.FLAG_AUTO_CANCEL);

        // Without clearing, getAllNotifications would still list the plain notification, and
        // get(0) could return it.
        notificationManager.cancelAll();
        // The 16x8 bitmap is the big picture; the title and text arguments are expected to become
        // the big-content title and the summary.
        helper.showWithBigPicture(intent, R.drawable.ic_player1_l, icon, Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888),
                "ticker", "big title", "summary", false, false, false);
        Notification big = manager.getAllNotifications().get(0);
        assertNotNull(big.extras.getParcelable(Notification.EXTRA_PICTURE));
        assertEquals("big title", big.extras.getCharSequence(Notification.EXTRA_TITLE_BIG).toString());
        assertEquals("summary", big.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
        // With all three flags false, no default sound, vibration or light is set.
        assertEquals(0, big.defaults);
    }
}
