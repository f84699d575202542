package tic.tac.toe.dialog.base;

import android.os.Bundle;
import android.view.KeyEvent;

public interface DialogListener {

    interface VolumeKeyListener {
        /**
         * Gets each key pressed while a dialog shows; returns whether the key was consumed.
         */
        boolean handleVolumeKey(int keyCode, KeyEvent event);
    }

    interface DialogDismissListener {
        void onDialogResult(Bundle data);
    }
}
