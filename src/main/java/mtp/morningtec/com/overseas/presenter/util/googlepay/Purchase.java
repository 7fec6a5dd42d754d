/*
 * Parses the JSON of one purchase into four strings when it is built; only code in this package
 * can build one.
 */
package mtp.morningtec.com.overseas.presenter.util.googlepay;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase, read from the JSON the billing service gives for it.
 */
public class Purchase {
    private final String mOrderId;
    private final String mPackageName;
    private final String mSku;
    private final String mToken;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        // Invalid JSON throws JSONException, which IabHelper reports as -1002; missing fields
        // become empty strings through optString instead of errors.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mOrderId = o.optString("orderId");
        mPackageName = o.optString("packageName");
        mSku = o.optString("productId");
        mToken = o.optString("purchaseToken");
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getSku() {
        return mSku;
    }

    public String getToken() {
        return mToken;
    }
}
