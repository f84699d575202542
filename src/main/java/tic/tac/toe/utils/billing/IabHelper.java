/*
 * Wraps Google Play's billing service for one-time items behind callbacks. startSetup binds the
 * service and checks support. After that, queryInventoryAsync reads owned purchases on a worker
 * thread and posts the inventory back. launchPurchaseFlow opens Play's purchase screen, and
 * handleActivityResult, fed the screen's result by the activity, finishes the flow and looks up
 * the bought item's details. Both operations share one slot, asyncOperation, so a second one
 * throws IabAsyncInProgressException until the first has reported; dispose unbinds and drops the
 * service and any pending purchase listener.
 */
package tic.tac.toe.utils.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API version 3, one-time "inapp" items only):
 * binds it, reads which items are owned and starts a purchase. Listeners are called on the main
 * thread. Purchases are not signature-checked.
 */
public class IabHelper {
    // Play's response codes used here; the negative ones are this helper's own.
    private static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Play's answer when billing is unavailable; also used here when no billing service can be
     * bound.
     */
    private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    private static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    private static final int IABHELPER_BAD_RESPONSE = -1002;
    private static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    private static final int IABHELPER_USER_CANCELLED = -1005;

    /**
     * Passed as the API version on every service call.
     */
    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Bundle keys of the service
    private static final String RESPONSE_CODE = "RESPONSE_CODE";
    private static final String ITEM_ID_LIST = "ITEM_ID_LIST";
    private static final String DETAILS_LIST = "DETAILS_LIST";
    private static final String BUY_INTENT = "BUY_INTENT";
    private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    private static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";

    private String tag = "IabHelper";
    private boolean debugLog;

    private Context context;
    /**
     * Built on the main looper whatever thread creates the helper, so posted results reach
     * listeners on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ServiceConnection serviceConnection;
    /**
     * Set when the service connects and cleared on disconnect or dispose; each operation uses
     * whatever it holds at call time.
     */
    private IInAppBillingService service;

    /**
     * Name of the async operation running, null when none is.
     */
    private String asyncOperation;

    /**
     * Matched in handleActivityResult, together with a non-null purchaseListener, to pick out the
     * result of this helper's purchase screen.
     */
    private int purchaseRequestCode;
    /**
     * Set while a purchase screen is open, until its result comes to handleActivityResult.
     */
    private OnIabPurchaseFinishedListener purchaseListener;

    /**
     * @param publicKey unused, as purchases are not signature-checked
     */
    public IabHelper(Context context, String publicKey) {
        // The application context, so the binding does not hold on to an activity
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    /**
     * Binds the billing service and checks that it supports one-time items. Fails with billing
     * unavailable (3), at once, when no service answers the bind.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The intent names Play's package, as bindService needs an explicit intent on newer
        // Android versions.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IInAppBillingService.Stub.asInterface(binder);
                IabResult result;
                try {
                    // onServiceConnected runs on the main thread, so this service call runs there
                    // too.
                    int response = service.isBillingSupported(API_VERSION, context.getPackageName(),
                            ITEM_TYPE_INAPP);
                    // Play's code is kept as the result code, e.g. 3 when billing is unavailable.
                    result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                            ? "Setup successful." : "Error checking for billing v3 support.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing.");
                }
                // Nothing more is asked of a service that failed setup, so let it go now.
                if (result.isFailure()) {
                    dispose();
                }
                logDebug("Setup finished: " + result);
                listener.onIabSetupFinished(result);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // While the binding is held the system may reconnect later; onServiceConnected
                // then runs again and the setup listener is called a second time.
                service = null;
            }
        };
        // No matching service means Play's store is absent, and bindService is then not tried; a
        // false from bindService means nothing was bound.
        if (context.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            // Cleared so that dispose does not try to unbind a connection that was never bound.
            serviceConnection = null;
            // Called before startSetup returns, unlike the success path, which answers later from
            // onServiceConnected.
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * Reads the owned items on a worker thread. The inventory holds their purchases and, when
     * querySkuDetails is set, their details. moreItemSkus and moreSubsSkus are not asked about:
     * only owned items get details, and no subscription is sold.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, List<String> moreItemSkus,
                                    List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        // Claims the single async slot on the calling thread, before the worker starts, so a
        // second call throws at once.
        flagStartAsync("refresh inventory");
        // The service as it is now, as dispose() may clear the field while the worker runs
        final IInAppBillingService service = this.service;
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inventory = null;
                IabResult result;
                try {
                    // Every failure inside arrives as an IabException carrying its code, and
                    // inventory then stays null for the listener.
                    inventory = queryInventory(service, querySkuDetails);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                } catch (IabException e) {
                    result = e.getResult();
                }
                final Inventory finalInventory = inventory;
                final IabResult finalResult = result;
                // Ending the operation on the main thread just before the listener means the
                // listener itself may start the next one.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        flagEndAsync();
                        logDebug("Inventory query finished: " + finalResult);
                        listener.onQueryInventoryFinished(finalResult, finalInventory);
                    }
                });
            }
        }).start();
    }

    /**
     * Opens Play's purchase screen for the item; its result must be passed to
     * handleActivityResult. When Play answers without a screen (e.g. 7, already owned), the
     * listener is told at once, with no details.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        // On success the slot stays claimed until handleActivityResult; every failure below
        // releases it before the listener hears.
        flagStartAsync("launchPurchaseFlow");
        IabResult failure;
        try {
            Bundle buyIntentBundle = service.getBuyIntent(API_VERSION, context.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt(RESPONSE_CODE);
            // Any other code, e.g. 7 for an item already owned, skips the screen and becomes the
            // failure below.
            if (response == BILLING_RESPONSE_RESULT_OK) {
                logDebug("Launching buy intent for " + sku);
                PendingIntent buyIntent = buyIntentBundle.getParcelable(BUY_INTENT);
                // Both are stored before the screen opens, since its result can only arrive
                // afterwards through handleActivityResult.
                purchaseRequestCode = requestCode;
                purchaseListener = listener;
                // The empty fill-in intent and the zero flags add nothing to the sender; the
                // result goes to the activity's onActivityResult, which has to pass it on.
                act.startIntentSenderForResult(buyIntent.getIntentSender(), requestCode,
                        new Intent(), 0, 0, 0);
                return;
            }
            failure = new IabResult(response, "Unable to buy item.");
        } catch (IntentSender.SendIntentException e) {
            failure = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            failure = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow.");
        }
        // Clearing the listener and the slot before calling the listener lets it try again from
        // inside the callback.
        purchaseListener = null;
        flagEndAsync();
        logDebug("Purchase failed: " + failure);
        listener.onIabPurchaseFinished(failure, null);
    }

    /**
     * Ends the purchase flow with the purchase screen's result, handing the listener the bought
     * item's details on success.
     *
     * @return true if this was the result of the purchase screen this helper opened
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // False leaves the result to the caller: no purchase is pending, or the code belongs to
        // another request.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        // Taken and cleared before anything else, so the same result cannot end the flow twice and
        // the listener may start a new purchase.
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        flagEndAsync();

        IabResult result;
        SkuDetails details = null;
        // RESULT_CANCELED wins over any data, giving -1005.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "Purchase canceled.");
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Unexpected purchase result.");
        } else if (data.getIntExtra(RESPONSE_CODE, 0) != BILLING_RESPONSE_RESULT_OK) {
            // Play's own failure code is passed on, e.g. 7 for an item already owned; a missing
            // code reads as 0 and so counts as success.
            result = new IabResult(data.getIntExtra(RESPONSE_CODE, 0), "Problem purchasing item.");
        } else {
            try {
                String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
                if (purchaseData == null) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "No purchase data in the result.");
                }
                ArrayList<String> skus = new ArrayList<>(1);
                // Parsing the purchase JSON may throw JSONException, which becomes -1002 below;
                // only its item id is used.
                skus.add(new Purchase(purchaseData).getSku());
                // A synchronous service call on the thread delivering the activity result,
                // normally the main thread.
                List<SkuDetails> detailsList = querySkuDetails(service, skus);
                if (detailsList.isEmpty()) {
                    throw new IabException(IABHELPER_BAD_RESPONSE, "No details for the bought item.");
                }
                // Only one id was asked for, so the first entry is the bought item.
                details = detailsList.get(0);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (IabException e) {
                result = e.getResult();
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug("Purchase finished: " + result + " " + details);
        listener.onIabPurchaseFinished(result, details);
        return true;
    }

    /**
     * Unbinds the billing service; the helper is not to be used afterwards.
     */
    public void dispose() {
        logDebug("Disposing.");
        // Null when setup never bound or dispose already ran, so a second call skips the unbind.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            serviceConnection = null;
        }
        service = null;
        // A purchase result arriving after this finds no listener, and handleActivityResult
        // returns false.
        purchaseListener = null;
    }

    /**
     * Covers Play's codes 0 to 8 and this helper's negative ones: -1005 gives "User cancelled" and
     * 9 gives "Unknown response: 9".
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0:
                return "OK";
            case 1:
                return "User Canceled";
            case 2:
                return "Service Unavailable";
            case 3:
                return "Billing Unavailable";
            case 4:
                return "Item unavailable";
            case 5:
                return "Developer Error";
            case 6:
                return "Error";
            case 7:
                return "Item Already Owned";
            case 8:
                return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION:
                return "Remote exception";
            case IABHELPER_BAD_RESPONSE:
                return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED:
                return "Send intent failed";
            case IABHELPER_USER_CANCELLED:
                return "User cancelled";
            default:
                return "Unknown response: " + code;
        }
    }

    /**
     * Runs on the worker thread of queryInventoryAsync.
     */
    private Inventory queryInventory(IInAppBillingService service, boolean querySkuDetails)
            throws IabException {
        Inventory inventory = new Inventory();
        try {
            // A null continuation token asks for the list from its start; no later page is
            // requested.
            Bundle owned = service.getPurchases(API_VERSION, context.getPackageName(),
                    ITEM_TYPE_INAPP, null);
            int response = owned.getInt(RESPONSE_CODE);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error refreshing inventory (querying owned items).");
            }
            ArrayList<String> ownedSkus = new ArrayList<>();
            // Each entry is one purchase's JSON; a parse failure aborts the whole query as -1002.
            for (String purchaseData : owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST)) {
                Purchase purchase = new Purchase(purchaseData);
                inventory.addPurchase(purchase);
                ownedSkus.add(purchase.getSku());
            }
            // No details call when nothing is owned, and none at all unless asked for.
            if (querySkuDetails && !ownedSkus.isEmpty()) {
                for (SkuDetails details : querySkuDetails(service, ownedSkus)) {
                    inventory.addSkuDetails(details);
                }
            }
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while refreshing inventory.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE,
                    "Error parsing JSON response while refreshing inventory.", e);
        }
        return inventory;
    }

    private List<SkuDetails> querySkuDetails(IInAppBillingService service, ArrayList<String> skus)
            throws IabException {
        try {
            Bundle query = new Bundle();
            // All ids go in one request under ITEM_ID_LIST.
            query.putStringArrayList(ITEM_ID_LIST, skus);
            Bundle answer = service.getSkuDetails(API_VERSION, context.getPackageName(),
                    ITEM_TYPE_INAPP, query);
            int response = answer.getInt(RESPONSE_CODE);
            // Play's code is passed on unchanged, so the caller sees e.g. 6 rather than a helper
            // code.
            if (response != BILLING_RESPONSE_RESULT_OK) {
                throw new IabException(response, "Error querying item details.");
            }
            List<SkuDetails> detailsList = new ArrayList<>();
            for (String json : answer.getStringArrayList(DETAILS_LIST)) {
                detailsList.add(new SkuDetails(json));
            }
            return detailsList;
        } catch (RemoteException e) {
            throw new IabException(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while querying item details.", e);
        } catch (JSONException e) {
            throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing item details.", e);
        }
    }

    private void flagStartAsync(String operation) throws IabAsyncInProgressException {
        // One slot for all operations: starting "launchPurchaseFlow" while "refresh inventory"
        // runs throws, naming both.
        if (asyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + asyncOperation + ") is in progress.");
        }
        asyncOperation = operation;
        logDebug("Starting async operation: " + operation);
    }

    private void flagEndAsync() {
        // No check that an operation was running; a second call just logs null and leaves the slot
        // empty.
        logDebug("Ending async operation: " + asyncOperation);
        asyncOperation = null;
    }

    private void logDebug(String msg) {
        // Silent until enableDebugLogging(true).
        if (debugLog) {
            Log.d(tag, msg);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * details is null on every failure; on success it describes the bought item.
         */
        void onIabPurchaseFinished(IabResult result, SkuDetails details);
    }

    /**
     * Thrown when an async operation is started while another one runs.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
