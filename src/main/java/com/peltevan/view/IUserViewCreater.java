/*
 * Factory contract that builds each user-center screen from a host Activity: profile, phone and
 * email binding and unbinding, password change, coupons, charge records and the payment product.
 * Callers get back only the view interfaces, so a presenter can drive whatever implementation the
 * factory supplies.
 */
package com.peltevan.view;

import android.app.Activity;

import com.peltevan.view.user.BindEmailView;
import com.peltevan.view.user.BindPhoneView;
import com.peltevan.view.user.ChargeCouponsView;
import com.peltevan.view.user.ChargeRecordsView;
import com.peltevan.view.user.ModifyPasswordView;
import com.peltevan.view.user.PayProductView;
import com.peltevan.view.user.UnBindEmailView;
import com.peltevan.view.user.UnBindPhoneView;
import com.peltevan.view.user.UserCenterView;
import com.peltevan.view.user.UserInfoView;

public interface IUserViewCreater {

    UserCenterView createUserCenterView(Activity activity);

    BindPhoneView createBindPhoneView(Activity activity);

    UnBindPhoneView createUnBindPhoneView(Activity activity);

    BindEmailView createBindEmailView(Activity activity);

    UnBindEmailView createUnBindEmailView(Activity activity);

    ModifyPasswordView createModifyPasswordView(Activity activity);

    ChargeCouponsView createChargeCouponsView(Activity activity);

    ChargeRecordsView createChargeRecordsView(Activity activity);

    /**
     * UserInfoView is the only returned type here that does not extend IView, so it has no loading
     * or network-error calls.
     */
    UserInfoView createUserInfoView(Activity activity);

    PayProductView createPayProductView(Activity activity);

}
