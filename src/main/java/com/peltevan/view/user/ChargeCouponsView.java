/*
 * View contract for coupon top-up: adds product items, shows balance and errors, reads custom
 * coupons, and opens payment with key, amount and coupon.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface ChargeCouponsView extends IView {
    void addProductItem(String json, String key, double balance);
    void showUserBalance(int balance);
    void jumpPayView(String pay_key,double amount,int coupon);
    String getCustomCoupons();
    void showError(String error);

}
