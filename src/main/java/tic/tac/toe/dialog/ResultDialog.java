/*
 * Builds the game-over dialog: the caller sets the outcome fields, then show fills the layout's
 * texts from them. getResult is not overridden, so each of the three buttons hands the dismiss
 * listener a bundle holding only the clicked view's id under "view_id".
 */
package tic.tac.toe.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import tic.tac.toe.Piece;
import tic.tac.toe.R;

/**
 * Game over: the winner, the score and, in missions, the wins at the level.
 */
public class ResultDialog {

    public static class Builder extends BaseDialog {
        private boolean machineMode, nextStage;
        private int blackWins, whiteWins;
        /**
         * -1 outside missions, where the wins are not shown.
         */
        private int winTimes = -1;
        /**
         * Must be set before show, which calls isEmpty on it; an empty piece means a draw.
         */
        private Piece winner;

        public Builder(Context context) {
            super(context);
        }

        public void setMachineMode(boolean machineMode) {
            this.machineMode = machineMode;
        }

        public void setBlackWins(int blackWins) {
            this.blackWins = blackWins;
        }

        public void setWhiteWins(int whiteWins) {
            this.whiteWins = whiteWins;
        }

        public void setWinner(Piece winner) {
            this.winner = winner;
        }

        public void setWinTimes(int winTimes) {
            this.winTimes = winTimes;
        }

        public void setNextStage(boolean nextStage) {
            this.nextStage = nextStage;
        }

        /**
         * Setters only count if called before this, as the texts are written once, right after the
         * base show has inflated the layout; the score puts black's wins first, e.g. "2 : 1".
         */
        public void show(Bitmap background) {
            show(background, R.layout.dialog_result, R.id.next_stage, R.id.play_again,
                    R.id.back_to_menu);
            int winnerText;
            // In machine mode a black winner reads as the player's win: machineMode true with a
            // black winner gives R.string.you_win, and a white one gives R.string.computer_wins.
            if (winner.isEmpty()) {
                winnerText = R.string.draw;
            } else if (machineMode) {
                winnerText = winner.isBlack() ? R.string.you_win : R.string.computer_wins;
            } else {
                winnerText = winner.isBlack() ? R.string.black_wins : R.string.white_wins;
            }
            ((TextView) dialog.findViewById(R.id.winner_text)).setText(winnerText);
            ((TextView) dialog.findViewById(R.id.score_text)).setText(blackWins + " : " + whiteWins);
            // A count of 0 is still shown; only a negative value, such as the default, leaves the
            // line as the layout has it.
            if (winTimes >= 0) {
                TextView winTimesText = (TextView) dialog.findViewById(R.id.win_times_text);
                winTimesText.setText(dialog.getContext().getString(R.string.win_times, winTimes));
                winTimesText.setVisibility(View.VISIBLE);
            }
            // The button is only ever made visible here; when nextStage is false it keeps the
            // layout's own visibility.
            if (nextStage) {
                dialog.findViewById(R.id.next_stage).setVisibility(View.VISIBLE);
            }
        }
    }
}
