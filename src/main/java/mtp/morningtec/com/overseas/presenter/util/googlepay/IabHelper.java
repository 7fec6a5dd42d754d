/*
 * Wraps the store's billing service for in-app products. startSetup binds the service and checks
 * that billing is supported. After that, inventory queries, consumes and purchases call the
 * service directly on the caller's thread, each one bracketed by flagStartAsync and flagEndAsync.
 * mAsyncOperation names the one call in progress and is cleared only when its posted listener call
 * runs. A purchase spans two calls: launchPurchaseFlow stores the request code and listener, and
 * handleActivityResult uses them up. disposeWhenFinished unbinds the service.
 */
package mtp.morningtec.com.overseas.presenter.util.googlepay;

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

/**
 * Google Play in-app billing (version 3) over the store's billing service, bound with its BIND
 * intent. A purchase opens the store's buy screen for result; the host activity forwards that
 * result to handleActivityResult, which finishes the purchase. One asynchronous call runs at a
 * time: another throws IabAsyncInProgressException until its listener is called. Listeners are
 * called on the main thread, after the call is marked finished, so a listener may start the next.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    private static final String ITEM_TYPE_INAPP = "inapp";
    /**
     * 0 and 3 are billing service codes; this class sets the negative codes itself, for remote
     * exceptions, unparsable replies, a failed intent send or a user cancel.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private final Context mContext;
    /**
     * Tied to the main looper, so every listener posted through flagEndAsync runs on the main
     * thread, whichever thread started the call.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the bind connects and cleared on disconnect or dispose; the billing calls below use
     * it directly, so they rely on startSetup having connected first.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private boolean mDebugLog = false;
    /**
     * Names the call in progress, or is null when none runs; it is read and written under the
     * instance lock.
     */
    private String mAsyncOperation;
    /**
     * The request code and listener of the pending purchase flow, which handleActivityResult
     * matches results against.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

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
     * The public key would check the signatures of purchases; none is checked.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // Keeps the application context, so the service binding belongs to the application and not
        // to the activity passed in.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Setup ends in one of two ways: at once with code 3 when the bind is refused, or later, when
     * the service connects, with the reply of isBillingSupported.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    // Asks about version 3 of the API and in-app items only; any non-zero reply,
                    // such as 3, ends setup as not supported while mService stays set.
                    response = mService.isBillingSupported(3, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A remote failure becomes -1001, which the listener sees as a failed setup.
                    response = IABHELPER_REMOTE_EXCEPTION;
                }
                listener.onIabSetupFinished(new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                        ? "Setup successful." : "Billing is not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // The connection stays bound, so if the system connects again, onServiceConnected
                // runs once more and calls the setup listener a second time.
                mService = null;
            }
        };
        // The action together with setPackage makes the intent explicit to the Play Store app,
        // which bindService requires on recent Android versions.
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // false means no service matched or the bind was refused; the connection is dropped so
        // that disposeWhenFinished does not unbind it.
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before touching the service when another call is running, so a rejected call
        // leaves the running call's state as it was.
        flagStartAsync("refresh inventory");
        Inventory inventory = new Inventory();
        IabResult result;
        try {
            // Passes null as the continuation token, so the reply is the first page of owned
            // in-app purchases.
            Bundle owned = mService.getPurchases(3, mContext.getPackageName(), ITEM_TYPE_INAPP, null);
            // The message is fixed; whether the refresh worked comes only from RESPONSE_CODE,
            // where 0 makes isSuccess true.
            result = new IabResult(owned.getInt("RESPONSE_CODE"), "Inventory refresh");
            if (result.isSuccess()) {
                // Each entry is the JSON of one purchase; if any entry fails to parse, the loop
                // stops and the result is -1002, with the entries already added left in the
                // inventory.
                for (String purchase : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                    inventory.addPurchase(new Purchase(purchase));
                }
            }
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        // Copied into finals so the anonymous Runnable can capture them.
        final Inventory inv = inventory;
        final IabResult queryResult = result;
        // The listener gets the inventory even on failure, empty or partly filled, so only the
        // result tells success from failure.
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(queryResult, inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        flagStartAsync("consume");
        int response;
        try {
            // Consumes the purchase by its token; a consumed in-app item can be bought again.
            response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
        } catch (RemoteException e) {
            response = IABHELPER_REMOTE_EXCEPTION;
        }
        // The sku only shapes the message; the outcome is the response code, and 0 means success.
        final IabResult result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    /**
     * Opens the store's buy screen for sku from act, for result with requestCode; act forwards
     * that result to handleActivityResult, which calls the listener.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        // Once the buy intent is obtained, the operation stays marked until handleActivityResult
        // ends it, so no other call can start while the buy screen is open.
        flagStartAsync("launchPurchaseFlow");
        IabResult result;
        try {
            // extraData goes to the service as the developer payload.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            result = new IabResult(buyIntentBundle.getInt("RESPONSE_CODE"), "Unable to buy item");
            if (result.isSuccess()) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // Stored before the screen starts, so a result that arrives afterwards finds them.
                mRequestCode = requestCode;
                mPurchaseListener = listener;
                // With flag masks of 0 and an empty fill-in intent, the store's PendingIntent is
                // sent as it is.
                act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
                // Returns without calling the listener; the outcome arrives later through the
                // activity's onActivityResult.
                return;
            }
        } catch (IntentSender.SendIntentException e) {
            result = new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
        } catch (RemoteException e) {
            result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
        }
        // Every failure on this path, a non-zero RESPONSE_CODE included, clears the operation and
        // reports to the listener with no purchase.
        endPurchase(listener, result, null);
    }

    /**
     * Takes the buy screen's result for the request code of the running purchase flow: cancelled
     * is the user's cancel, OK with purchase data the purchase. Returns false for a result that is
     * not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives while no flow is pending, is
        // left to the activity; the pending flow and its operation flag stay as they are.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        // A null data intent counts the same as missing purchase data.
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        IabResult result;
        Purchase purchase = null;
        // Checked first, so a cancel that still carries purchase data counts as cancelled, with
        // -1005.
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK || purchaseData == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Unknown purchase response.");
        } else {
            try {
                purchase = new Purchase(purchaseData);
                result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        // Cleared before the listener is posted, so a second delivery of the same result returns
        // false instead of calling the listener twice.
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        endPurchase(listener, result, purchase);
        return true;
    }

    /**
     * Unbinds only after a bind that succeeded; a second call skips the unbind, and any running
     * operation flag or pending purchase is left as it is.
     */
    public void disposeWhenFinished() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
            mServiceConn = null;
        }
        mService = null;
    }

    private void endPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result, final Purchase purchase) {
        flagEndAsync(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, purchase);
            }
        });
    }

    /**
     * Shares the instance lock with the block in flagEndAsync, so this check and the clear on the
     * main thread cannot interleave; a second start throws with both operation names.
     */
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
        // Posting, rather than running at once, means a call made on the main thread returns
        // before its listener runs, with mAsyncOperation still set until then.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (IabHelper.this) {
                    if (mDebugLog) {
                        Log.d(TAG, "Ending async operation: " + mAsyncOperation);
                    }
                    mAsyncOperation = null;
                }
                // Runs outside the synchronized block, so a slow listener does not hold the lock
                // that flagStartAsync needs on other threads.
                listenerCall.run();
            }
        });
    }
}
