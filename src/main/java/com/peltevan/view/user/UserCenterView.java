/*
 * View contract for the user center: shows account, nickname, avatar, coupon count, bound phone
 * and email, or an error, plus the loading calls of IView.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface UserCenterView extends IView {
    void showUserAcc(String accName);
    void showUserNick(String nickName);
    void showUserHead(String head);
    void showUserCoupons(int couponsNum);
    void showUserBindPhone(String phoneNum);
    void showUserBindEmail(String emailNum);
    void showError(String error);
}
