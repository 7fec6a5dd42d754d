/*
 * Payment calls: mtPayCheck sends token, game, order, product, amount and sandbox details, and
 * onPaySeuccess sends an order id, game and receipt. Both reply through ConnectCallBack.
 */
package com.peltevan.domian.repository.net.user;

import com.peltevan.domian.repository.net.ConnectCallBack;

public interface PayProductRequest {
    void mtPayCheck(final String accessToken, final String game, final String mProductid, int byou_uid, final String mOrderid,
                    String ext,final String remark,boolean is_sandbox,double amount,int product_id, final ConnectCallBack connectCallBack);

    void onPaySeuccess(String order_id, String game, String receipt, ConnectCallBack connectCallBack);
}
