/*
 * View contract for binding a phone: reads the number and code, shows the account and separate
 * bind and code-request errors, runs a countdown, and navigates on success.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface BindPhoneView extends IView {
    String getBindPhone();
    String getBindCode();
    void showAcc(String accName);
    void showBindPhoneError(String bindPhoneError);
    void showGetCodeError(String getCodeError);
    void jumpBindSuccessView();
    void showTimeCutDown();
    void stopTimeCutDown();
}
