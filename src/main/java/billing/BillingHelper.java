/*
 * Wraps IabHelper for the single item held in sku and tells a BillingListener whether ads should
 * be removed. The constructor starts setup, and a successful setup sets setupDone and queries the
 * inventory for that item. The query and purchase callbacks each end in onRemoveAdResult,
 * onPurchaseError or no call at all. The callbacks use listener without a null check, so the host
 * must call setListener before any of them fires. The host must also pass activity results to
 * handleActivityResult and call dispose when done.
 */
package billing;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tic.tac.toe.R;
import tic.tac.toe.utils.billing.IabHelper;
import tic.tac.toe.utils.billing.IabResult;
import tic.tac.toe.utils.billing.Inventory;
import tic.tac.toe.utils.billing.SkuDetails;

public class BillingHelper implements IabHelper.OnIabSetupFinishedListener,
        IabHelper.OnIabPurchaseFinishedListener, IabHelper.QueryInventoryFinishedListener {
    private final String sku = "removead";
    /**
     * Passed to launchPurchaseFlow so the helper can match the purchase result in
     * handleActivityResult.
     */
    private final int requestCode = 10001;
    private String tag = "BillingHelper";

    private Activity activity;
    private IabHelper helper;
    private boolean setupDone;
    private BillingListener listener;

    public BillingHelper(Activity activity) {
        this.activity = activity;
        initHelper();
    }

    private void initHelper() {
        helper = new IabHelper(activity, "");

        helper.enableDebugLogging(true);

        helper.startSetup(this);
    }

    /**
     * Callback for when setup finishes
     *
     * @param result result
     */
    @Override
    public void onIabSetupFinished(IabResult result) {
        Log.i(tag, "onIabSetupFinished: " + result.getResponse() + " " + result);
        // Any failed setup leaves setupDone false, so purchase reports the store-missing error
        // instead of starting a flow.
        if (result.isFailure()) {
            switch (result.getResponse()) {
                case 2:
                    setupDone = false;
                    break;

            }
        } else {
            setupDone = true;
            if (helper != null) {
                try {
                    List<String> skuList = new ArrayList<>(1);
                    skuList.add(sku);
                    // Asks only about our item; the answer arrives in onQueryInventoryFinished.
                    helper.queryInventoryAsync(true, skuList, null, BillingHelper.this);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Callback for when buy finishes
     *
     * @param result  result
     * @param details purchase result info
     */
    @Override
    public void onIabPurchaseFinished(IabResult result, SkuDetails details) {
        Log.i(tag, "onIabPurchaseFinished: " + result.getResponse() + " " + result);
        if (null != helper) {
            // Have we been disposed of in the meantime? If so, quit.
            if (result.isFailure()) {
                // Codes -1005 and 1 produce no callback; code 7 shows an error and also removes
                // ads; any other failure only shows the buy-failure message.
                switch (result.getResponse()) {
                    case -1005:
                    case 1:
                        // do nothing
                        break;
                    case 7:
                        // already owned, hide ads
                        listener.onPurchaseError(R.string.already_owned);
                        listener.onRemoveAdResult(true);
                        break;
                    default:
                        listener.onPurchaseError(R.string.buy_fail);
                }
            } else {
                // Success removes ads only when the purchased item is ours.
                listener.onRemoveAdResult(sku.equals(details.getSku()));
            }
        }
    }

    /**
     * callback for query inventory
     *
     * @param result   result
     * @param inventory purchase inventory info
     */
    @Override
    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        Log.i(tag, "onQueryInventoryFinished: " + result.getResponse() + " " + result);
        if (helper == null) {
            // Have we been disposed of in the meantime? If so, quit.
            return;
        }

        if (result.isFailure()) {
            // Code 7 turns ads off and code 8 keeps them; any other failure code produces no
            // callback.
            switch (result.getResponse()) {
                case 7:
                    listener.onRemoveAdResult(true);
                    break;
                case 8:
                    listener.onRemoveAdResult(false);
                    break;
            }
        } else if (inventory != null) {
            SkuDetails details = inventory.getSkuDetails(sku);
            // The item counts as owned when the inventory returned details for it.
            listener.onRemoveAdResult(details != null);
        }
    }

    public void purchase() {
        if (setupDone) {
            try {
                helper.launchPurchaseFlow(activity, sku, requestCode, this, "");
            } catch (IabHelper.IabAsyncInProgressException e) {
                listener.onPurchaseError(R.string.fail_init_buy);
            }
        } else {
            listener.onPurchaseError(R.string.play_store_not_installed);
        }

    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Returns false once disposed, so the caller handles the result itself.
        return helper != null && helper.handleActivityResult(requestCode, resultCode, data);
    }

    public void dispose() {
        // The helper is released only after a successful setup; otherwise it stays assigned.
        if (setupDone && helper != null) {
            helper.dispose();
            helper = null;
        }
    }

    public void setListener(BillingListener listener) {
        this.listener = listener;
    }

    public interface BillingListener {
        void onRemoveAdResult(boolean success);

        void onPurchaseError(int resId);
    }
}
