/*
 * Shows the rate layout over a background. getResult is not overridden, so either button hands the
 * dismiss listener the clicked view's id under "view_id".
 */
package tic.tac.toe.dialog;

import android.content.Context;
import android.graphics.Bitmap;

import tic.tac.toe.R;

/**
 * Asks for a rating (positive) or feedback (negative).
 */
public class RateDialog {

    public static class Builder extends BaseDialog {

        public Builder(Context context) {
            super(context);
        }

        public void show(Bitmap background) {
            show(background, R.layout.dialog_rate, R.id.positive, R.id.negative);
        }
    }
}
