package tic.tac.toe.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TttBoardView2Test {

    private static int count(TttBoardView2 view, int color) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        float cell = view.getWidth() / 15f;
        int count = 0;
        for (int x = 0; x < 15; x++) {
            for (int y = 0; y < 15; y++) {
                count += bitmap.getPixel((int) ((x + 0.5f) * cell), (int) ((y + 0.5f) * cell)) == color ? 1 : 0;
            }
        }
        return count;
    }

    private static void touch(TttBoardView2 view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void whiteOpensAndEachTapPlacesBlackAndAWhiteReply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TttBoardView2 view = new TttBoardView2(activity);
        activity.setContentView(view);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, count(view, Color.WHITE));
        assertEquals(0, count(view, Color.BLACK));

        float cell = view.getWidth() / 15f;
        touch(view, MotionEvent.ACTION_DOWN, 2.5f * cell, 3.5f * cell);
        touch(view, MotionEvent.ACTION_UP, 2.5f * cell, 3.5f * cell);
        for (int i = 0; i < 600 && count(view, Color.WHITE) < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, count(view, Color.WHITE));
        assertEquals(1, count(view, Color.BLACK));
    }
}
