/*
 * Implements the binding repository by wrapping each BindRequest call in a ConnectCallBack that
 * parses the raw reply with one shared BindDataConvert. Code 0 goes to onSuccess, any other code
 * goes to onFail with errorInfo, and a network error goes to onConnectFail. bind forwards only
 * bean.data, while every other method forwards the whole bean. Only bind translates a numeric type
 * into a provider-specific request.
 */
package com.peltevan.domian.repository.passport.impl;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.convert.bind.BindDataConvert;
import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.bind.BindRequest;
import com.peltevan.domian.repository.passport.BindAccRepository;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.LoginBean;

public class BindAccRepositoryImpl implements BindAccRepository {

    private BindRequest mBindRequest;
    private BindDataConvert mBindDataConvert;

    /**
     * The converter is created here once and reused for every reply this instance receives.
     */
    public BindAccRepositoryImpl(BindRequest bindRequest) {
        this.mBindRequest = bindRequest;
        mBindDataConvert = new BindDataConvert();
    }

    /**
     * Types 1, 2 and 3 pick Google, Twitter and Facebook. Any other value sends no request, so the
     * callback is never called.
     */
    @Override
    public void bind(int type, final CallBack<Integer>  callback) {

        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {

                // Unlike the login and init repositories, data is not checked for null before it
                // reaches onSuccess.
                NetResponseBean<Integer> bean=  mBindDataConvert.parseResponse(data);

                if (bean.code==0){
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

        // 1 = Google, 3 = Facebook, 2 = Twitter
        if (type== 1)
            mBindRequest.bindGoogle(callBack);
        else if (type==3)
            mBindRequest.bindFacebook(callBack);
        else if (type==2)
            mBindRequest.bindTwitter(callBack);
    }

    /**
     * The type goes straight to BindRequest.unBind; unlike bind, no value is filtered here.
     */
    @Override
    public void unBind(int type, final CallBack<NetResponseBean> callback) {
        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {

                NetResponseBean bean = mBindDataConvert.parseResponse(data);
                if (bean.code == 0) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFail( bean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        };
        mBindRequest.unBind(type, callBack);
    }

    /**
     * Same success and failure split as unBind, for linking an email with its verification code.
     */
    @Override
    public void bindEmail(String email, String verifyCode, final CallBack<NetResponseBean> callback) {
        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {

                NetResponseBean bean = mBindDataConvert.parseResponse(data);
                if (bean.code == 0) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFail( bean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        };
        mBindRequest.bindEmail(email,verifyCode,callBack);
    }

    /**
     * Mirror of bindEmail that sends the email and code to the unlink request instead.
     */
    @Override
    public void unBindEmail(String email, String verifyCode, final CallBack<NetResponseBean> callback) {
        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {

                NetResponseBean bean = mBindDataConvert.parseResponse(data);
                if (bean.code == 0) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFail( bean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        };
        mBindRequest.unBindEmail(email, verifyCode, callBack);
    }

    /**
     * The callback is taken as a raw CallBack here, so the NetResponseBean passed to onSuccess is
     * not type-checked against the interface's generic.
     */
    @Override
    public void getBindCode(String email, final CallBack callback) {
        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {
                NetResponseBean bean = mBindDataConvert.parseResponse(data);
                if (bean.code == 0) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFail( bean.errorInfo);
                }            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        };
        mBindRequest.getBindCode(email,callBack);
    }

    /**
     * Requests the code for unlinking an email; like getBindCode, it takes a raw CallBack and
     * forwards the whole bean.
     */
    @Override
    public void getUnBindCode(String email, final CallBack callback) {
        ConnectCallBack callBack = new ConnectCallBack() {
            @Override
            public void onResponse(String data) {
                // The LoginBean type argument is not relied on; the bean goes to the caller
                // unchanged.
                NetResponseBean<LoginBean> bean = mBindDataConvert.parseResponse(data);
                if (bean.code == 0) {
                    callback.onSuccess(bean);
                } else {
                    callback.onFail( bean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        };
        mBindRequest.getUnBindCode(email, callBack);
    }
}
