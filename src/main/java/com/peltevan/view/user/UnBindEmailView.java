/*
 * View contract for unbinding an email: shows the account and the current email, two error
 * outputs, and success navigation.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface UnBindEmailView extends IView {
    void showAcc(String accName);
    void jumpUnBindSuccessView();
    void showEmail(String email);
    void showUnBindViewError(String errorStr);
    void showError(String error);

}
