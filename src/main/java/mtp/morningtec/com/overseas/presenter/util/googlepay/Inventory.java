package mtp.morningtec.com.overseas.presenter.util.googlepay;

import java.util.HashMap;
import java.util.Map;

/**
 * The purchases the store holds for this account, by product id (sku).
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    /**
     * Returns null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
