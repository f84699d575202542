package tic.tac.toe.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ScreenUtil {

    private static String prefsName = "toe";

    /**
     * Returns the decor view's drawing cache, cut to the screen height if the cache is taller.
     */
    public static Bitmap captureScreen(Activity activity) {
        View v = activity.getWindow().getDecorView();
        // Dropping the old cache first makes each call render a fresh capture.
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);
        Bitmap bitmap = v.getDrawingCache();
        if (getScreenHeight(activity)<bitmap.getHeight()){
            // The copy keeps the top rows, and the view drops and recycles the full cache after
            // the copy, so it holds no recycled bitmap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), getScreenHeight(activity));
            v.destroyDrawingCache();
        }
        return bitmap;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

}
