/*
 * View contract for changing a password: reads the old, new and repeated new password, shows the
 * account and a separate error for each field, then navigates to a success screen.
 */
package com.peltevan.view.user;

import com.peltevan.view.IView;

public interface ModifyPasswordView extends IView {
    void showAcc(String accName);
    String getOldPwd();
    String getNewPwd();
    String getReInputNewPwd();
    void showOldPwdError(String errorStr);
    void showNewPwdError(String errorStr);
    void showReInputPwdError(String errorStr);
    void jumpModifySuccessView();
}
