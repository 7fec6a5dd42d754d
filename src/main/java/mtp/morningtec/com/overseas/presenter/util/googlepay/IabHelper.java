package mtp.morningtec.com.overseas.presenter.util.googlepay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;

import standin.BillingService;

/**
 * Google Play in-app billing over the billing service (standin.BillingService, which answers in
 * this process, so the purchase flow needs no activity result). One asynchronous call runs at a
 * time: another throws IabAsyncInProgressException until its listener is called. Listeners are
 * called on the main thread, after the call is marked finished, so a listener may start the next.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BillingService mService;
    private boolean mDebugLog = false;
    private String mAsyncOperation;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * The public key would check the signatures of purchases; the stand-in service signs none.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        mService = new BillingService(mContext);
        final int response = mService.isBillingSupported();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Billing is not supported."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            for (String purchase : mService.getPurchases()) {
                inventory.addPurchase(new Purchase(purchase));
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final Inventory inv = inventory;
        final IabResult queryResult = result;
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(queryResult, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        int response = mService.consumePurchase(purchase.getToken());
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, final OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        Purchase purchase = null;
        try {
            String purchaseData = mService.buy(sku, extraData);
            if (purchaseData == null) {
                result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
            } else {
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
        }
        final IabResult purchaseResult = result;
        final Purchase info = purchase;
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(purchaseResult, info);
            }
        });
    }

    /**
     * The purchase flow ends without an activity result, so no result belongs to it.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        mService = null;
    }

    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncOperation != null) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
    }

    /**
     * On the main thread: marks the running call finished, then calls its listener.
     */
    private void flagEndAsync(final Runnable listenerCall) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IabHelper.this) {
                    if (mDebugLog) {
                        Log.d(TAG, "Ending async operation: " + mAsyncOperation);
                    }
                    mAsyncOperation = null;
                }
                listenerCall.run();
            }
        });
    }
}
