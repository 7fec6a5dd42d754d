/*
 * Sends a login through the route named by a LoginTypeBean and parses the reply with a
 * LoginDataConvert created once per instance. A login succeeds only with code 0 and non-null data.
 * Otherwise onFail gets errorInfo, and a network error reaches onConnectFail. getInheritCode uses
 * a separate converter only to judge the code.
 */
package com.peltevan.domian.repository.passport.impl;

import com.peltevan.domian.repository.BaseRepository;
import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.convert.ResultDataConvert;
import com.peltevan.domian.repository.convert.passport.LoginDataConvert;
import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.passport.LoginRequestService;
import com.peltevan.domian.repository.passport.LoginRepository;
import com.peltevan.domian.repository.passport.LoginTypeBean;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.LoginBean;

public class LoginRepositoryImpl extends BaseRepository implements LoginRepository{

    private LoginRequestService mLoginRequest;
    private LoginDataConvert mLoginDataConvert;

    public LoginRepositoryImpl(LoginRequestService loginRequest) {
        this.mLoginRequest = loginRequest;
        mLoginDataConvert = new LoginDataConvert();
    }

    /**
     * Only type values 1 to 7 start a request, each reading its own LoginTypeBean fields (token,
     * account and password, inherit code, or ThirdLoginBean). Any other value returns without a
     * request, and the callback is never called.
     */
    @Override
    public void login(LoginTypeBean loginTypeBean, final CallBack<LoginBean> callback) {

        // One callback object serves whichever route is chosen below.
        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {
                NetResponseBean<LoginBean> bean = mLoginDataConvert.parseResponse(data);
                // A zero code with null data is still a failure here, reported with errorInfo.
                if (bean.code == 0&&bean.data!=null) {
                        callback.onSuccess(bean.data);

                }else {
                    callback.onFail(bean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        };

        // 7 = auto, 6 = account, 4 = guest, 5 = inherit code, 1 = Google, 3 = Facebook, 2 = Twitter
        if (loginTypeBean.getLoginType()== 7)
            mLoginRequest.autoLogin(loginTypeBean.getLoginToken(), callBack);
        else if (loginTypeBean.getLoginType()==6)
            mLoginRequest.accLogin(loginTypeBean.getAcc(), loginTypeBean.getPass(), callBack);
        else if (loginTypeBean.getLoginType()== 4)
            mLoginRequest.guestLogin(callBack);
        else if (loginTypeBean.getLoginType()==5)
            mLoginRequest.inheriLogin(loginTypeBean.getInheritCode(), callBack);
        else if (loginTypeBean.getLoginType()==1)
            mLoginRequest.googleLogin(loginTypeBean.getThirdLoginBean(), callBack);
        else if (loginTypeBean.getLoginType()==3)
            mLoginRequest.facebookLogin(loginTypeBean.getThirdLoginBean(),callBack);
        else if (loginTypeBean.getLoginType()==2)
            mLoginRequest.twitterLogin(loginTypeBean.getThirdLoginBean(), callBack);


    }


    @Override
    public void getInheritCode(final CallBack<String> callback) {
        // A success code hands the body to onSuccess unparsed; any other code goes to onFail.
        mLoginRequest.getInheritCode(new ConnectCallBack() {
            @Override
            public void onResponse(String data) {
                // A new ResultDataConvert is made for each reply; only its code and errorInfo are
                // used, never its data.
                NetResponseBean bean = new ResultDataConvert().parseResponse(data);
                if (bean.code == 0) {
                    callback.onSuccess(data);
                } else {
                    callback.onFail(bean.errorInfo);
                }
            }

            // Network failures skip parsing and go straight to onConnectFail.
            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        });
    }
}
