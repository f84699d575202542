package tic.tac.toe.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tic.tac.toe.R;

/**
 * Offers the ad removal, or after a failed purchase tells why.
 */
public class PurchaseDialog {

    public static class PurchaseDialogBuilder extends BaseDialog {

        public PurchaseDialogBuilder(Context context) {
            super(context);
        }

        /**
         * Shows the dialog.
         */
        public void setBackground(Bitmap background) {
            show(background, R.layout.dialog_purchase, R.id.buy, R.id.close);
        }

        /**
         * Called after the dialog shows.
         */
        public void setPurchasable(boolean purchasable) {
            dialog.findViewById(R.id.buy).setVisibility(purchasable ? View.VISIBLE : View.GONE);
        }

        /**
         * Called after the dialog shows; replaces the offer with the string stringRes.
         */
        public void setErrorStatus(int stringRes) {
            ((TextView) dialog.findViewById(R.id.message)).setText(stringRes);
        }

        @Override
        protected Bundle getResult(int viewId) {
            Bundle data = new Bundle();
            data.putInt("dialog", 1);
            data.putBoolean("buy", viewId == R.id.buy);
            return data;
        }
    }
}
