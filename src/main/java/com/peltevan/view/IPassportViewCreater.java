/*
 * Factory contract that builds each account-flow view (init, login, third-party login, auto login,
 * payment, float window) from a host Activity, so callers depend only on the view interfaces.
 */
package com.peltevan.view;

import android.app.Activity;

import com.peltevan.view.overseas.PayView;
import com.peltevan.view.passport.AutoLoginView;
import com.peltevan.view.passport.InitView;
import com.peltevan.view.passport.LoginView;
import com.peltevan.view.passport.ThirdLoginView;

public interface IPassportViewCreater {

    InitView createInitView(Activity activity);

    LoginView createLoginView(Activity activity);

    ThirdLoginView createThirdLoginView(Activity activity);

    PayView createPayView(Activity activity);

    AutoLoginView createAutoLoginView(Activity activity);

    /**
     * Binding an account reuses the ThirdLoginView contract rather than a separate view type.
     */
    ThirdLoginView createBindAccView(Activity activity);

    Buoy createFloatWindow(Activity activity);

}
