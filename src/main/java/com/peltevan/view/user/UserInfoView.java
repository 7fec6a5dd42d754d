/*
 * Display-only contract for profile fields; unlike its sibling views, it does not extend IView.
 */
package com.peltevan.view.user;

public interface UserInfoView {
    void showUserHead(String headUrl);
    void showAcc(String accName);
    void showGender(String genderStr);
    void showNickName(String nickName);
    void showSign(String signStr);
}
