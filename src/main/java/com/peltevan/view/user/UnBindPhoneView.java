/*
 * View contract for unbinding a phone: shows the account and bound number, reads an identity code,
 * shows unbind and code errors, runs a countdown and navigates on success.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface UnBindPhoneView extends IView {
    void showAcc(String accName);
    void showUnBindError(String errorStr);
    void showCodeError(String errorStr);
    void showPhone(String bindphone);
    String getIdentityCode();
    void jumpUnBindSuccessView();
    void showTimeCutDown();
    void stopTimeCutDown();
}
