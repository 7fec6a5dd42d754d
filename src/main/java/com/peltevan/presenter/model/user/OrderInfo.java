package com.peltevan.presenter.model.user;

/**
 * A finished purchase. The game receives it as JSON with exactly these field names: orderid is
 * the game's trade number, tradeno the store's order id.
 */
public class OrderInfo {
    public String lk;
    public String orderid;
    public String packageName;
    public String pid;
    public String productId;
    public String purchaseToken;
    public String tradeno;
    public long timestamp;
}
