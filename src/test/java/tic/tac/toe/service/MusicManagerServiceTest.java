/*
 * Drives MusicManagerService through its binder as a remote client would, and checks the
 * MediaPlayer it controls after each call. The transact helper writes the interface token, sends
 * one transaction code, runs what the call posted to the main looper and rethrows any exception
 * recorded in the reply. The test reads the binder's private player field by reflection, so each
 * state assert follows the very object the service holds.
 */
package tic.tac.toe.service;

import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MusicManagerServiceTest {

    /**
     * Like a call from another process: an exception in the service comes back in the reply.
     */
    private static void transact(IBinder binder, int code, String token) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(token);
        binder.transact(code, data, reply, 0);
        // Idling lets any work the call posted to the main thread finish before the test inspects
        // the player.
        shadowOf(Looper.getMainLooper()).idle();
        reply.readException();
    }

    @Test
    public void binderCodesPlayPauseResumeAndStopTheMusic() throws Exception {
        // The service must be declared in the manifest; getServiceInfo fails for an undeclared
        // component.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().getServiceInfo(
                new ComponentName(RuntimeEnvironment.getApplication(), MusicManagerService.class), 0));
        // Robolectric's media player cannot prepare a source it has no info for; this provider
        // gives every source a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        ServiceController<MusicManagerService> service = Robolectric.buildService(MusicManagerService.class).create();
        IBinder binder = service.get().onBind(new Intent());
        String token = "tic.tac.toe.IMusicManager";

        // The asserts that follow pin the codes: 1 starts looping playback, 2 pauses, 4 resumes
        // and 3 stops.
        transact(binder, 1, token);
        Field field = binder.getClass().getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(binder);
        assertEquals(State.STARTED, shadowOf(player).getState());
        assertTrue(player.isLooping());
        transact(binder, 2, token);
        assertEquals(State.PAUSED, shadowOf(player).getState());
        transact(binder, 4, token);
        assertEquals(State.STARTED, shadowOf(player).getState());
        transact(binder, 3, token);
        assertEquals(State.STOPPED, shadowOf(player).getState());

        // a second play replaces the player, and the service's end releases the last one
        transact(binder, 1, token);
        // The first player now reports END, so running code 1 again released it.
        assertEquals(State.END, shadowOf(player).getState());
        MediaPlayer second = (MediaPlayer) field.get(binder);
        assertEquals(State.STARTED, shadowOf(second).getState());
        service.destroy();
        assertEquals(State.END, shadowOf(second).getState());

        try {
            // A token other than the service's descriptor must be refused with a
            // SecurityException.
            transact(binder, 1, "another.Interface");
            fail("a parcel with another interface token was accepted");
        } catch (SecurityException expected) {
        }
    }
}
