/*
 * Stand-in for the Google Play in-app billing service (a billing service, not rebuilt), which
 * IabHelper would bind to; here it runs in the app's process. Billing is supported, the
 * purchases it holds are kept in its own preferences (they outlive the app, as the store's do),
 * and consume removes one. A purchase attempt ends cancelled: the buyer pays nothing here, so
 * every purchase stays unpaid.
 */
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingService {
    public static final int RESULT_OK = 0;
    public static final int RESULT_ITEM_NOT_OWNED = 8;

    // Whether the buyer pays. Nothing here sets it: this stand-in answers unpaid.
    private static boolean paid;

    private final String packageName;
    private final SharedPreferences purchases;

    public BillingService(Context context) {
        packageName = context.getPackageName();
        purchases = context.getApplicationContext().getSharedPreferences("standin_billing", Context.MODE_PRIVATE);
    }

    public int isBillingSupported() {
        return RESULT_OK;
    }

    /** The purchases held, as the store's purchase JSON. */
    public List<String> getPurchases() {
        List<String> owned = new ArrayList<>();
        for (Object purchase : purchases.getAll().values()) {
            owned.add((String) purchase);
        }
        return owned;
    }

    /**
     * The purchase screen for sku: returns the purchase JSON when the buyer paid, or null when
     * the purchase was cancelled.
     */
    public String buy(String sku, String developerPayload) throws JSONException {
        if (!paid) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        String purchase = new JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("developerPayload", developerPayload)
                .put("purchaseToken", token)
                .toString();
        purchases.edit().putString(token, purchase).apply();
        return purchase;
    }

    public int consumePurchase(String purchaseToken) {
        if (!purchases.contains(purchaseToken)) {
            return RESULT_ITEM_NOT_OWNED;
        }
        purchases.edit().remove(purchaseToken).apply();
        return RESULT_OK;
    }
}
