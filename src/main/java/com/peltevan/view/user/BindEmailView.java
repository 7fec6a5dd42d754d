/*
 * View contract for binding an email: reads the address, shows the account and errors, and reports
 * success.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface BindEmailView extends IView {
    String getEmail();
    void showEmailError(String emailError);
    void showAcc(String accName);
    void jumpBindSuccessView();
}
