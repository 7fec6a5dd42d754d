package com.peltevan.presenter.passport;

/**
 * The passport logins that need no sign-in screen, and the inherit code of the logged-in account.
 */
public interface ThirdLoginPresenter {
    void autoLogin();

    void guestLogin();

    void inheritLogin(String inheritCode);

    void getInheritCode();
}
