/*
 * Starts the app through AppDriver and checks the main screen: the menu and top bar, how online
 * switches drive the banner and interstitials, and the music and sound settings. It also covers
 * the audio streams, the volume keys, and back navigation with its exit prompt. Online params are
 * set as system properties after the @Before reset and before the activity starts.
 * waitForOnlineConfig then waits for the start-up thread to act on them. Ad shows are observed
 * through the AdListener log tag and through a listener set on SDKAgent.
 */
package tic.tac.toe.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;

import com.ew.sdk.SDKAgent;
import com.ew.sdk.data.AdBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import tic.tac.toe.AdLogListener;
import tic.tac.toe.AppConfig;
import tic.tac.toe.R;
import tic.tac.toe.utils.PrefsUtil;
import tic.tac.toe.view.AdvView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tic.tac.toe.AppDriver.click;
import static tic.tac.toe.AppDriver.dialog;
import static tic.tac.toe.AppDriver.field;
import static tic.tac.toe.AppDriver.idle;
import static tic.tac.toe.AppDriver.launch;
import static tic.tac.toe.AppDriver.logCount;
import static tic.tac.toe.AppDriver.logged;
import static tic.tac.toe.AppDriver.start;
import static tic.tac.toe.AppDriver.waitForOnlineConfig;
import static tic.tac.toe.AppDriver.waitUntil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void reset() {
        tic.tac.toe.AppDriver.reset();
    }

    @Test
    public void startShowsTheMainMenuUnderTheTopBar() throws Exception {
        MainActivity activity = start();
        // Even with no param set, the screen is checked only after the online config has been
        // read.
        waitForOnlineConfig();
        Fragment main = activity.getSupportFragmentManager().findFragmentByTag("main");
        assertTrue(main.isVisible());
        for (int id : new int[]{R.id.single, R.id.multi, R.id.mission}) {
            assertEquals(View.VISIBLE, main.getView().findViewById(id).getVisibility());
        }
        // On the main screen the back button is hidden but keeps its space, while no_ad and
        // setting stay visible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_ad).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.setting).getVisibility());
        assertEquals("0 : 0", ((android.widget.TextView) activity.findViewById(R.id.score)).getText().toString());
        // The ad height for this test screen is expected to equal that dimension exactly, with no
        // tolerance.
        assertEquals(activity.getResources().getDimension(R.dimen.adv_height_sw400), AppConfig.advHeight, 0);
        assertEquals("1.0", AppConfig.versionName);
        // Twelve levels, which match the twelve rows of the mission list when ads are off.
        assertEquals(12, activity.getGameLevels().length);
    }

    @Test
    public void onlineSwitchesShowTheBannerAndTheInterstitials() throws Exception {
        System.setProperty("switch_master_ad", "1");
        System.setProperty("switch_banner_ad", "1");
        System.setProperty("switch_resume_interstitial_ad", "1");
        // the ads, like the views, are touched on the main thread only
        final boolean[] offMainThread = new boolean[1];
        SDKAgent.setAdListener(new AdLogListener() {
            @Override
            public void onAdShow(AdBase ad) {
                // Calling super keeps the AdListener log entries that the waits and counts below
                // read.
                super.onAdShow(ad);
                offMainThread[0] |= Looper.myLooper() != Looper.getMainLooper();
            }
        });
        ActivityController<MainActivity> controller = launch();
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return logged("AdListener", "onAdShow: banner");
            }
        });
        // One start interstitial has shown by the time the banner shows.
        assertEquals(1, logCount("AdListener", "onAdShow: interstitial main"));
        // Takes the activity to the background and back, which, with the resume interstitial
        // switch on, is expected to show a second main interstitial.
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(2, logCount("AdListener", "onAdShow: interstitial main"));
        assertFalse(offMainThread[0]);

        // the ad row at the end of the level list takes the ad height for this screen
        MainActivity activity = controller.get();
        click(activity.getWindow().getDecorView(), R.id.mission);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Twelve levels plus one ad row at position 12.
        assertEquals(13, list.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // last row is scrolled in and the looper idled first.
        list.scrollToPosition(12);
        idle();
        View adRow = list.findViewHolderForAdapterPosition(12).itemView;
        assertTrue(adRow instanceof AdvView);
        // Compared with the float height truncated to int, since a layout height is whole pixels.
        assertEquals((int) AppConfig.advHeight, adRow.getHeight());
    }

    @Test
    public void withTheMasterSwitchOffNoAdIsShown() throws Exception {
        ActivityController<MainActivity> controller = launch();
        // After reset no param is set, and the test expects that to count as the master switch
        // being off, so the wait ends through masterAdSwitchOff.
        waitForOnlineConfig();
        controller.pause().stop().restart().start().resume();
        idle();
        assertTrue(AppConfig.noAd);
        assertEquals(0, ShadowLog.getLogsForTag("AdListener").size());
        click(controller.get().getWindow().getDecorView(), R.id.mission);
        // With ads off there is no ad row, and the list holds only the twelve levels.
        assertEquals(12, ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void settingsSwitchesStoreMusicAndSoundAndStartOrStopTheMusic() throws Exception {
        MainActivity activity = start();
        click(activity.getWindow().getDecorView(), R.id.setting);
        CompoundButton music = (CompoundButton) dialog().findViewById(R.id.music_switch);
        CompoundButton sound = (CompoundButton) dialog().findViewById(R.id.sound_switch);
        // Both switches start checked, and the music is already playing once the activity is up.
        assertTrue(music.isChecked() && sound.isChecked());
        MediaPlayer player = field(activity, "mediaPlayer");
        assertEquals(State.STARTED, shadowOf(player).getState());

        music.performClick();
        idle();
        assertEquals(State.STOPPED, shadowOf(player).getState());
        // The default passed to getBoolean is the opposite of the expected value, so a key that
        // was never written fails the check.
        assertFalse(PrefsUtil.getPrefs(activity).getBoolean("is_play_music", true));
        music.performClick();
        idle();
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(PrefsUtil.getPrefs(activity).getBoolean("is_play_music", false));
        // No idle here, since the preference is expected to be written during the click itself.
        sound.performClick();
        assertFalse(PrefsUtil.getPrefs(activity).getBoolean("has_sound_effect", true));

        // a volume key pressed in the open dialog changes the music volume
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Going from 5 to 6 shows one step per key press, and shows that the open dialog passes
        // the key to the music stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void effectsMusicAndVolumeKeysPlayOnTheirStreams() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        MediaPlayer player = field(activity, "mediaPlayer");
        assertEquals(State.STARTED, shadowOf(player).getState());
        // The background music loops, and opening the mission list plays a sound effect through
        // the activity's SoundPool.
        assertTrue(player.isLooping());
        click(activity.getWindow().getDecorView(), R.id.mission);
        SoundPool soundPool = field(activity, "soundPool");
        assertTrue(shadowOf(soundPool).wasResourcePlayed(R.raw.effect1));

        // Pausing and resuming the activity pauses and restarts the same MediaPlayer.
        controller.pause();
        assertEquals(State.PAUSED, shadowOf(player).getState());
        controller.resume();
        assertEquals(State.STARTED, shadowOf(player).getState());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // onKeyDown is expected to consume the key and lower the music stream by one step, from 5
        // to 4.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void backReturnsToTheMainScreenWhereTheAdSdkAsksBeforeExit() throws Exception {
        // Ads are on, so back on the main screen goes through the ad SDK's exit dialog instead of
        // the toast.
        System.setProperty("switch_master_ad", "1");
        MainActivity activity = start();
        waitForOnlineConfig();
        View decor = activity.getWindow().getDecorView();
        click(decor, R.id.mission);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.back).getVisibility());
        click(decor, R.id.back);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main").isVisible());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.mission_text).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.back).getVisibility());

        // The first back opens a dialog whose negative button is expected to leave the activity
        // running.
        activity.onBackPressed();
        idle();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());
        // A second back opens a new dialog, which dialog() now returns, and its positive button
        // finishes the activity.
        activity.onBackPressed();
        idle();
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAdsTheFirstBackOnTheMainScreenAsksForASecond() throws Exception {
        // With the master switch off, a first back on the main screen only shows the exit_confirm
        // toast and leaves the activity running.
        MainActivity activity = start();
        waitForOnlineConfig();
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.exit_confirm), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
