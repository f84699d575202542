/*
 * Lets the player pick a board size, a pieces-in-a-row count and a level, then hands them back in
 * a bundle when Start is pressed. The radio groups are looked up after the base show inflates the
 * layout and kept in fields, because getResult reads them at click time. A listener on the board
 * group keeps the piece choice within the board size.
 */
package tic.tac.toe.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import tic.tac.toe.R;

/**
 * Choice of board size, pieces in a row and, against the computer, level for a new game.
 */
public class SettingDialog {

    public static class Builder extends BaseDialog {
        private boolean machineMode;
        private RadioGroup boardGroup, pieceGroup, levelGroup;

        public Builder(Context context) {
            super(context);
        }

        public void setMachineMode(boolean machineMode) {
            this.machineMode = machineMode;
        }

        public void show(Bitmap background) {
            // Start is the only button, so the back key closes the dialog without any result.
            show(background, R.layout.dialog_setting, R.id.start);
            boardGroup = (RadioGroup) dialog.findViewById(R.id.board_group);
            pieceGroup = (RadioGroup) dialog.findViewById(R.id.piece_group);
            levelGroup = (RadioGroup) dialog.findViewById(R.id.level_group);
            // The panel is only hidden; getResult still reads the level group, so a two-player
            // game carries whatever level that group holds.
            if (!machineMode) {
                dialog.findViewById(R.id.level_panel).setVisibility(View.GONE);
            }
            // No more pieces in a row than the board is wide
            boardGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Index 0 is a 3-wide board, so the third button gives 2 + 3 = 5.
                    int boardSize = checkedIndex(boardGroup) + 3;
                    for (int i = 0; i < pieceGroup.getChildCount(); i++) {
                        // With a board of 5, piece buttons 0 to 2 (3, 4 and 5 in a row) stay
                        // enabled and the rest are disabled.
                        pieceGroup.getChildAt(i).setEnabled(i + 3 <= boardSize);
                    }
                    // A checked count that no longer fits drops to the largest that does: 6 in a
                    // row on a 5 board checks child 5 - 3 = 2, which is 5 in a row.
                    if (checkedIndex(pieceGroup) + 3 > boardSize) {
                        pieceGroup.check(pieceGroup.getChildAt(boardSize - 3).getId());
                    }
                }
            });
        }

        @Override
        protected Bundle getResult(int viewId) {
            Bundle data = new Bundle();
            data.putInt("dialog", 0);
            // The same +3 offset as the listener, so the first button of each group means 3.
            data.putInt("board_size", checkedIndex(boardGroup) + 3);
            data.putInt("piece_size", checkedIndex(pieceGroup) + 3);
            data.putBoolean("machine_mode", machineMode);
            // Always true from this dialog; level, below, is the raw index of the checked level
            // button.
            data.putBoolean("custom", true);
            data.putInt("level", checkedIndex(levelGroup));
            return data;
        }

        /**
         * The groups hold only their buttons, in rising order, so the index gives the value.
         */
        private int checkedIndex(RadioGroup group) {
            return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
        }
    }
}
