/*
 * Shows the music and sound switches over a background with a single close button. Switch changes
 * go straight to the caller's listener while the dialog is open, not through a result bundle.
 * getResult returns null, so closing never reaches the dismiss listener.
 */
package tic.tac.toe.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.CompoundButton;

import tic.tac.toe.R;

/**
 * The music and sound effect switches.
 */
public class SettingsDialog {

    public static class SettingsDialogBuilder extends BaseDialog {
        /**
         * Read only when the dialog is shown, so set them before setBackground.
         */
        private boolean musicEnabled, soundEnabled;
        /**
         * One listener serves both switches, so it has to tell them apart by the button it is
         * passed.
         */
        private CompoundButton.OnCheckedChangeListener onCheckedChangeListener;

        public SettingsDialogBuilder(Context context) {
            super(context);
        }

        public void setMusicEnabled(boolean musicEnabled) {
            this.musicEnabled = musicEnabled;
        }

        public void setSoundEnabled(boolean soundEnabled) {
            this.soundEnabled = soundEnabled;
        }

        public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
            this.onCheckedChangeListener = listener;
        }

        /**
         * Shows the dialog. The switches get their starting states before the listener, so
         * setting them does not fire it.
         */
        public void setBackground(Bitmap background) {
            // Must run first: the dialog and its switches exist only once the base show has built
            // them.
            show(background, R.layout.dialog_settings, R.id.close);
            CompoundButton musicSwitch = (CompoundButton) dialog.findViewById(R.id.music_switch);
            musicSwitch.setChecked(musicEnabled);
            musicSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
            CompoundButton soundSwitch = (CompoundButton) dialog.findViewById(R.id.sound_switch);
            soundSwitch.setChecked(soundEnabled);
            soundSwitch.setOnCheckedChangeListener(onCheckedChangeListener);
        }

        /**
         * Closing gives no result.
         */
        @Override
        protected Bundle getResult(int viewId) {
            return null;
        }
    }
}
