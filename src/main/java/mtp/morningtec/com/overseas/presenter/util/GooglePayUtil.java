/*
 * Wraps Google Play in-app billing through IabHelper in a process-wide singleton. onCreate must
 * run first: it loads the public key from resources, starts the helper setup and registers the
 * purchase-update receiver once setup succeeds. startBuy launches a purchase, and the result
 * reaches the helper only when the host forwards onActivityResult. savePayInfo stores the pending
 * order in SharedPreferences under "product". queryInventory later matches it against owned
 * purchases to build an OrderInfo and report revenue, and consumeProduct frees bought items so
 * they can be bought again. onDestroy unregisters the receiver and disposes the helper.
 */
package mtp.morningtec.com.overseas.presenter.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.presenter.model.user.OrderInfo;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.morningtec.com.overseas.presenter.util.googlepay.IabBroadcastReceiver;
import mtp.morningtec.com.overseas.presenter.util.googlepay.IabHelper;
import mtp.morningtec.com.overseas.presenter.util.googlepay.IabResult;
import mtp.morningtec.com.overseas.presenter.util.googlepay.Inventory;
import mtp.morningtec.com.overseas.presenter.util.googlepay.Purchase;

public class GooglePayUtil {

    private static final String TAG = "GooglePay";
    /**
     * Shared by all callers, so mActivity and mHelper belong to whichever activity called onCreate
     * last.
     */
    private static GooglePayUtil mInstance;
    /**
     * Replaced in onCreate by the key read from the google_base64encodedpublickey string resource.
     */
    String base64EncodedPublicKey = "";
    private Activity mActivity;

    public static GooglePayUtil getInstance() {
        if (mInstance == null) {
            synchronized (GooglePayUtil.class) {
                if (mInstance == null) {
                    mInstance = new GooglePayUtil();
                }
            }
        }
        return mInstance;
    }

    IabHelper mHelper;
    /**
     * Passed with each purchase flow so the helper can recognise its own result in
     * onActivityResult.
     */
    static final int RC_REQUEST = 10001;
    IabBroadcastReceiver mBroadcastReceiver;

    /**
     * Setup is asynchronous. Calls made before it finishes go to a helper that is not yet ready.
     */
    public void onCreate(final Activity activity) {
        this.mActivity = activity;
        base64EncodedPublicKey = mActivity.getResources().getString(ResUtil.getString("google_base64encodedpublickey"));
        mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);
        LogUtil.logd(TAG, "Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                LogUtil.logd(GooglePayUtil.TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    complain("Problem setting up in-app billing: " + result);
                    return;
                }

                // onDestroy may have disposed and nulled the helper before setup completed; in
                // that case no receiver is registered.
                if (mHelper == null) {
                    return;
                }

                // The receiver is registered only after a successful setup, which is why onDestroy
                // checks it for null.
                mBroadcastReceiver = new IabBroadcastReceiver(mIabBroadcastReceiver);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mActivity.registerReceiver(mBroadcastReceiver, broadcastFilter);
                LogUtil.logd(GooglePayUtil.TAG, "Setup successful. Querying inventory.");
            }
        });
    }

    /**
     * Queries owned items and consumes the one with this product id. When the id is not owned,
     * success is reported because nothing is left to consume.
     */
    public void consumeProduct(final String productId, final ConsumeCallBack callBack) {
        try {
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    Log.i("mtsdk", "queryInventoryAsync:" + result.isSuccess());
                    Purchase gasPurchase = inventory.getPurchase(productId);
                    if (gasPurchase != null) {
                        try {
                            mHelper.consumeAsync(inventory.getPurchase(productId), new IabHelper.OnConsumeFinishedListener() {
                                @Override
                                public void onConsumeFinished(Purchase purchase, IabResult result) {
                                    if (mHelper != null) {
                                        if (result.isSuccess()) {
                                            callBack.success();
                                        } else {
                                            callBack.fail();
                                        }
                                    }
                                }
                            });
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            callBack.fail();
                        }
                    } else {
                        callBack.success();
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {
            callBack.success();
        }
    }

    /**
     * The stored string lets queryInventory rebuild the order with MtPayInfo.string2Object, for
     * example after the app restarts mid-purchase.
     */
    public void savePayInfo(MtPayInfo payInfo) {
        SPUtil.getInstance().putString("product", payInfo.toString());
    }

    public void removePayInfo() {
        SPUtil.getInstance().remove("product");
    }

    /**
     * With nothing saved under "product", this reports success(null) without querying Google.
     */
    public void queryInventory(final QueryCallBack callBack) {
        String payStr = SPUtil.getInstance().getString("product", "");
        if (!TextUtils.isEmpty(payStr)) {
            final MtPayInfo payInfo = MtPayInfo.string2Object(payStr);
            try {
                mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    @Override
                    public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                        Log.i("mtsdk", "queryInventoryAsync:" + result.isSuccess());
                        if (result.isSuccess()) {
                            // The saved order is removed on any successful query, before the
                            // purchase is looked up, so an order whose product is not owned is not
                            // checked again.
                            SPUtil.getInstance().remove("product");
                            Purchase gasPurchase = inventory.getPurchase(payInfo.getProductId());
                            if (gasPurchase != null) {
                                // Revenue is reported with the saved price and currency, keyed by
                                // the SDK trade number that is stored in orderid.
                                OrderInfo certificate = createCertificate(payInfo.getTradeNo(), gasPurchase);
                                AdjustUtils.eventRevenue(payInfo.getPrice(), payInfo.getCurrency(), certificate.orderid);
                                callBack.success(certificate);
                            } else {
                                callBack.success(null);
                            }
                        } else {
                            callBack.fail();
                        }
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                callBack.fail();
            }
        } else {
            callBack.success(null);
        }
    }

    /**
     * Combines the SDK trade number, passed in as tranNo and stored as orderid, with Google's
     * purchase data: the sku, the token, and the Google order id stored as tradeno. It adds the
     * cached lk, the package name, the app id and the current time in milliseconds.
     */
    private OrderInfo createCertificate(String tranNo, Purchase purchase) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.lk = MTCache.getInstance().mtUserInfo.getLk();
        orderInfo.orderid = tranNo;
        orderInfo.packageName = MTCache.getInstance().mApplicationContext.getPackageName();
        orderInfo.pid = MtConfig.mtAppId;
        orderInfo.productId = purchase.getSku();
        orderInfo.purchaseToken = purchase.getToken();
        orderInfo.tradeno = purchase.getOrderId();
        orderInfo.timestamp = System.currentTimeMillis();
        return orderInfo;
    }

    /**
     * The developer payload is always an empty string. The outcome arrives in the listener only
     * after onActivityResult is forwarded.
     */
    public void startBuy(Activity activity, String productId, IabHelper.OnIabPurchaseFinishedListener mIabPurchaseFinishedListener) {
        LogUtil.logd(TAG, "startBuy:" + productId);
        String payload = "";
        try {
            mHelper.launchPurchaseFlow(activity, productId, RC_REQUEST, mIabPurchaseFinishedListener, payload);
        } catch (IabHelper.IabAsyncInProgressException e) {
            complain("Error launching purchase flow. Another async operation in progress.");
        }
    }

    /**
     * Consumes a purchase that is already known, for example one just returned by startBuy.
     */
    public void consumeProduct(Purchase info, final ConsumeProductListener listener) {
        try {
            mHelper.consumeAsync(info, new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    LogUtil.logd(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                    // Once onDestroy has nulled mHelper, finished consumptions are not reported to
                    // the listener.
                    if (mHelper != null) {
                        if (result.isSuccess()) {
                            listener.consumeSuccess();
                        } else {
                            listener.consumeFail();
                        }
                    }
                }
            });
        } catch (IabHelper.IabAsyncInProgressException e) {

        }
    }

    public interface ConsumeProductListener {
        void consumeSuccess();

        void consumeFail();
    }

    /**
     * Shows a dialog on mActivity as well as logging, so it needs onCreate to have run and that
     * activity to still be alive.
     */
    void complain(String message) {
        Log.e(TAG, "**** TrivialDrive Error: " + message);
        alert("Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(mActivity);
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        LogUtil.logd(TAG, "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Only logs; update broadcasts do not trigger an inventory query.
     */
    private IabBroadcastReceiver.IabBroadcastListener mIabBroadcastReceiver = new IabBroadcastReceiver.IabBroadcastListener() {
        @Override
        public void receivedBroadcast() {
            LogUtil.logd(TAG, "Received broadcast notification. Querying inventory.");
        }
    };

    /**
     * Must be called from the host activity so the helper can finish a flow started with
     * RC_REQUEST; results for other request codes are left to the caller.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.logd(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (mHelper == null) {
            return;
        }
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            LogUtil.logd(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Catches any exception raised while unregistering the receiver or disposing the helper.
     * Nulling mHelper makes the pending callbacks that check it drop their results.
     */
    public void onDestroy() {
        try {
            if (mBroadcastReceiver != null) {
                mActivity.unregisterReceiver(mBroadcastReceiver);
            }
            LogUtil.logd(TAG, "Destroying helper.");
            if (mHelper != null) {
                mHelper.disposeWhenFinished();
                mHelper = null;
            }
        } catch (Exception e) {
            HandleException.printException(e);
        }
    }

    public interface ConsumeCallBack {
        void success();

        void fail();
    }

    /**
     * success(null) means there was no saved order or the saved product was not among the owned
     * purchases.
     */
    public interface QueryCallBack {
        void success(OrderInfo orderInfo);

        void fail();
    }
}
