/*
 * Stand-in for the Google Play billing service (part of the store app, not rebuilt), which
 * IabHelper binds with the service's BIND intent for the store's package; the host (the tests,
 * the example) hands it to that bind, as Android would. Billing is supported, the purchases it
 * holds are kept in its own preferences (they outlive the app, as the store's do), consume
 * removes one, and the buy intent opens the store's buy screen (BuyActivity) for the product.
 */
package standin;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

public class BillingService extends Service {
    private static final int RESULT_OK = 0;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    /** The purchases held, by purchase token, as the store's purchase JSON. */
    public static SharedPreferences purchases(Context context) {
        return context.getApplicationContext().getSharedPreferences("standin_billing", Context.MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new IInAppBillingService.Stub() {
            @Override
            public int isBillingSupported(int apiVersion, String packageName, String type) {
                return RESULT_OK;
            }

            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
                ArrayList<String> owned = new ArrayList<>();
                for (Object purchase : purchases(BillingService.this).getAll().values()) {
                    owned.add((String) purchase);
                }
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", owned);
                return bundle;
            }

            @Override
            public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                Intent buy = new Intent(BillingService.this, BuyActivity.class).putExtra("packageName", packageName)
                        .putExtra("sku", sku).putExtra("developerPayload", developerPayload);
                Bundle bundle = new Bundle();
                bundle.putInt("RESPONSE_CODE", RESULT_OK);
                bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(BillingService.this, 0, buy,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
                return bundle;
            }

            @Override
            public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
                if (!purchases(BillingService.this).contains(purchaseToken)) {
                    return RESULT_ITEM_NOT_OWNED;
                }
                purchases(BillingService.this).edit().remove(purchaseToken).apply();
                return RESULT_OK;
            }
        };
    }
}
