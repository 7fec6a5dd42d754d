/*
 * View contract for the payment-product screen: lists and toggles pay channels, shows balance,
 * exposes order fields, and reports success, failure or errors.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface PayProductView extends IView {
    void addPayChannelItem(int id, String name, String icon);

    void setChannelListEnabled(boolean enabled);

    void setPayBalance(int balance);

    int getPrice();

    String getPaySource();

    String getProductId();

    String getServerName();

    String getNotifyUrl();

    String getTradeNo();

    int getCoupon();

    double getfinalAmount();

    String getPayId();

    String getPayPara();

    void paySuccess();

    void payFail();

    String getProductName();

    boolean getPayItem();

    /**
     * Boxed Double, so unlike getfinalAmount the result can be null.
     */
    Double getAmount();

    void showError(String error);

}
