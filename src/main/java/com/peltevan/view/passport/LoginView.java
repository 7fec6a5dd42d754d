/*
 * View contract for the login form: supplies the entered account and password, shows errors per
 * field, and navigates to loading, registration or password reset.
 */
package com.peltevan.view.passport;

import com.peltevan.view.IView;

public interface LoginView extends IView{

    void jumpAccLoadingView();

    void jumpRegistView();

    void jumpResetPwdView();

    String getLoginAccount();

    String getLoginPassword();

    void showAccError(String errorString);

    void showPwdError(String errorString);
}
