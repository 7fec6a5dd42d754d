/*
 * Stand-in for the Google Play store's buy screen (part of the store app, not rebuilt), which the
 * billing service's buy intent opens for a product. The buyer pays nothing here: the screen ends
 * the purchase cancelled (RESULT_CANCELED). Only test code may set it to paid (the static field
 * paid, by reflection); then it makes the purchase, adds it to the billing service's purchases and
 * returns RESULT_OK with its purchase data, as the store does.
 */
package standin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity {
    // Whether the buyer pays. Nothing here sets it: this stand-in answers unpaid.
    private static boolean paid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paid) {
            String token = UUID.randomUUID().toString();
            String purchase;
            try {
                purchase = new JSONObject()
                        .put("orderId", "GPA." + UUID.randomUUID())
                        .put("packageName", getIntent().getStringExtra("packageName"))
                        .put("productId", getIntent().getStringExtra("sku"))
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("developerPayload", getIntent().getStringExtra("developerPayload"))
                        .put("purchaseToken", token)
                        .toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            BillingService.purchases(this).edit().putString(token, purchase).apply();
            setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", purchase));
        }
        finish();
    }
}
