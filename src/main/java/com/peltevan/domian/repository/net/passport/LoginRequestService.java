/*
 * Network calls for each sign-in route: guest, account and password, three providers via
 * ThirdLoginBean, a stored login token, or an inherit code. A further call fetches an inherit
 * code, and all of them reply through ConnectCallBack.
 */
package com.peltevan.domian.repository.net.passport;

import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.presenter.model.overseas.ThirdLoginBean;

public interface LoginRequestService {
    void getInheritCode(ConnectCallBack callBack);
    void guestLogin(ConnectCallBack callBack);
    void accLogin(String account,String password,ConnectCallBack callBack);
    void googleLogin(ThirdLoginBean loginBean,ConnectCallBack callBack);
    void facebookLogin(ThirdLoginBean loginBean,ConnectCallBack callBack);
    void twitterLogin(ThirdLoginBean loginBean,ConnectCallBack callBack);
    void autoLogin(String loginToken,ConnectCallBack callBack);
    void inheriLogin(String inheritCode,ConnectCallBack callBack);
}
