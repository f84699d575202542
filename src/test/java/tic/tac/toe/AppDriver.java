/*
 * Test helpers that start MainActivity and move the main looper on. launch builds the activity and
 * idles three seconds; click and tap dispatch input and then idle; waitUntil polls a condition
 * while background threads run. reset clears state kept in system properties and static fields,
 * and each test class calls it before anything else. The log helpers read ShadowLog, which the
 * tests use to see what the app and the ad listener reported.
 */
package tic.tac.toe;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.view.TttBoardView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app in Robolectric from its real start, MainActivity, as a user would.
 */
public class AppDriver {
    /**
     * The system-property names the tests set as online params; reset clears each one.
     */
    public static final String[] ONLINE_PARAMS = {"switch_master_ad", "switch_banner_ad",
            "switch_main_icon_ad", "switch_resume_interstitial_ad", "show_all_ad_bellow_version_code",
            "main_icon_ad"};

    /**
     * Clears what a test before may have left: online params and ad state.
     */
    public static void reset() {
        for (String param : ONLINE_PARAMS) {
            System.clearProperty(param);
        }
        // A static field, so a value set by an earlier test in the same class loader would
        // otherwise remain.
        AppConfig.masterAdSwitchOff = false;
        // Every data source reports a 60000 ms duration and no preparation delay, so the app's
        // MediaPlayer can prepare and play music under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(60000, 0);
            }
        });
    }

    public static ActivityController<MainActivity> launch() {
        // setup runs create, start and resume and makes the window visible; the idle afterwards
        // runs the tasks posted during start-up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static MainActivity start() {
        return launch().get();
    }

    public static void idle() {
        // Runs every main-looper task that falls due within the next three seconds of shadow time,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /**
     * Waits for the app's own worker threads, running the main looper meanwhile.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds, each sleeping 10 ms of real time for worker threads and moving the
        // looper on 100 ms. That is at most about 5 s of real sleep and 50 s of looper time.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Checked once more, so a condition that became true during the last round still passes.
        assertTrue("timed out", condition.call());
    }

    public static int logCount(String tag, String message) {
        int count = 0;
        for (LogItem item : ShadowLog.getLogsForTag(tag)) {
            // A substring match, so longer messages that contain the text also count.
            count += item.msg.contains(message) ? 1 : 0;
        }
        return count;
    }

    public static boolean logged(String tag, String message) {
        return logCount(tag, message) > 0;
    }

    /**
     * Waits until the start-up thread has read the online config: it then either turns all ads
     * off or shows the start interstitial.
     */
    public static void waitForOnlineConfig() throws Exception {
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppConfig.masterAdSwitchOff || logged("AdListener", "onAdShow: interstitial main");
            }
        });
    }

    public static void click(View root, int id) {
        // Idling after the click lets posted work, such as fragment changes and dialogs, happen
        // before the caller checks.
        root.findViewById(id).performClick();
        idle();
    }

    public static Dialog dialog() {
        // Always the most recently shown dialog, so once a click opens a new dialog, later lookups
        // go to it.
        return ShadowDialog.getLatestDialog();
    }

    public static void clickInDialog(int id) {
        click(dialog().getWindow().getDecorView(), id);
    }

    public static void tap(TttBoardView board, int size, int row, int col) {
        float cell = board.getWidth() / (float) size;
        long now = SystemClock.uptimeMillis();
        // The centre of the cell: on a 300 px board of size 3, row 1 and column 2 give x 250 and y
        // 150.
        float x = (col + 0.5f) * cell, y = (row + 0.5f) * cell;
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared on the runtime class itself, not inherited
        // ones, and throws NoSuchFieldException for any other name.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The cast is unchecked, so a wrong T fails only with a ClassCastException where the
        // caller assigns the result.
        return (T) field.get(owner);
    }
}
