package tic.tac.toe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import callback.GameListener;
import tic.tac.toe.activity.MainActivity;
import tic.tac.toe.dialog.base.DialogListener;

/**
 * Shared part of the dialog builders: the listeners and a full-screen dialog that shows a layout
 * centred over a capture of the screen.
 */
public abstract class BaseDialog {
    private Context context;
    private GameListener gameListener;
    private DialogListener.VolumeKeyListener volumeKeyListener;
    private DialogListener.DialogDismissListener dismissListener;
    protected Dialog dialog;

    public BaseDialog(Context context) {
        this.context = context;
    }

    public void setGameListener(GameListener gameListener) {
        this.gameListener = gameListener;
    }

    public void setVolumeKeyListener(DialogListener.VolumeKeyListener volumeKeyListener) {
        this.volumeKeyListener = volumeKeyListener;
    }

    public void setDismissListener(DialogListener.DialogDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Shows layoutId in the middle of the background. A click on any of buttonIds plays the click
     * sound, dismisses the dialog and hands getResult(id) to the dismiss listener. Cancelling with
     * the back key gives no result.
     */
    protected void show(Bitmap background, int layoutId, int... buttonIds) {
        dialog = new Dialog(context, android.R.style.Theme_Holo_NoActionBar_Fullscreen);
        LinearLayout root = new LinearLayout(dialog.getContext());
        root.setGravity(Gravity.CENTER);
        root.setBackgroundDrawable(new BitmapDrawable(context.getResources(), background.copy(background.getConfig(), false)));
        dialog.getLayoutInflater().inflate(layoutId, root);
        dialog.setContentView(root);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gameListener.onProgress(MainActivity.clickSoundId);
                dialog.dismiss();
                Bundle result = getResult(v.getId());
                if (result != null) {
                    dismissListener.onDialogResult(result);
                }
            }
        };
        for (int id : buttonIds) {
            root.findViewById(id).setOnClickListener(clickListener);
        }
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return event.getAction() == KeyEvent.ACTION_DOWN
                        && volumeKeyListener.handleVolumeKey(keyCode, event);
            }
        });
        dialog.show();
    }

    /**
     * The result a click on the button viewId hands to the dismiss listener, or null for none.
     */
    protected Bundle getResult(int viewId) {
        Bundle result = new Bundle();
        result.putInt("view_id", viewId);
        return result;
    }
}
