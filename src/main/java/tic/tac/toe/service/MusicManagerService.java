/*
 * Plays looping background music from the bg_music.wav asset for clients that bind to the service
 * through the MusicManager interface. Each bind creates a new MusicPlayerBinder and stores it in
 * the binder field, and onDestroy releases the player of the binder stored last. play builds and
 * prepares a player asynchronously, then starts it once it is ready. pause, stop and next act only
 * on a player that play has already created.
 */
package tic.tac.toe.service;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import tic.tac.toe.MusicManager;

public class MusicManagerService extends Service {
    private MusicPlayerBinder binder;


    @Override
    public IBinder onBind(Intent intent) {
        // The field keeps only the most recent binder.
        binder = new MusicPlayerBinder();
        return binder;
    }

    @Override
    public void onDestroy() {
        // The last binder's player is released with the service.
        if (binder != null && binder.player != null) {
            binder.player.release();
        }
        super.onDestroy();
    }

    private class MusicPlayerBinder extends MusicManager.Stub {
        private MediaPlayer player;

        @Override
        public void play() {
            // A second play replaces the earlier player, which is released first.
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                AssetFileDescriptor afd;
                // The asset is read through a descriptor with an offset and a length, because it
                // lies inside the app package. The descriptor is closed once the data source is
                // set.
                afd = getAssets().openFd("bg_music.wav");
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
                player.setLooping(true);
                // Playback starts only when preparation finishes, so play returns before any sound
                // begins.
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        player.start();
                    }
                });
                player.prepareAsync();
            } catch (Exception e) {
                // Any failure is printed, and the new player is left unprepared.
                e.printStackTrace();
            }
        }

        @Override
        public void pause() {
            // With no player yet, this call and the two below do nothing. This acts only while the
            // player is playing.
            if (player != null && player.isPlaying())
                player.pause();
        }

        @Override
        public void stop() {
            if (player != null) {
                player.stop();
            }
        }

        @Override
        public void next() {
            // Despite its name, this resumes a paused player rather than changing the track.
            if (player != null && !player.isPlaying())
                player.start();
        }
    }
}
