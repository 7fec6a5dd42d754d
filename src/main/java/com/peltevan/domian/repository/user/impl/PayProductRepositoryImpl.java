/*
 * Adapts the network request layer to this repository interface. Each method forwards its
 * arguments to the injected PayProductRequest together with a ConnectCallBack, parses the raw
 * response string with a converter, and routes the result to the caller's CallBack. A parsed
 * response with code 0 and non-null data goes to onSuccess, every other parsed response goes to
 * onFail with its errorInfo, and a network error goes to onConnectFail. The two converters are
 * created once in the constructor and reused for every call.
 */
package com.peltevan.domian.repository.user.impl;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.convert.ResultDataConvert;
import com.peltevan.domian.repository.convert.user.UserPayChannelConvert;
import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.user.PayProductRequest;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.domian.repository.user.PayProductRepository;
import com.peltevan.presenter.model.user.PayChannelBean;

public class PayProductRepositoryImpl implements PayProductRepository {

    /**
     * Supplied by the caller; every network call in this class goes through it.
     */
    private PayProductRequest mPayProductRequest;
    private ResultDataConvert mResultDataConvert;
    private UserPayChannelConvert mUserPayChannelConvert;

    public PayProductRepositoryImpl(PayProductRequest payProductRequest) {
        this.mPayProductRequest = payProductRequest;
        // The generic converter handles the pay-success reply, which carries String data, and the
        // channel converter handles the pay-check reply, which carries a PayChannelBean.
        mResultDataConvert = new ResultDataConvert();
        mUserPayChannelConvert = new UserPayChannelConvert();
    }

    @Override
    public void mtPayCheck(String serverName, String channelCode, String bbGameName, int platform, String cpOrderSN, String cpCallbackUrl, String cpData, boolean isProductGoods, double bbGold, int cUid, final CallBack<PayChannelBean> callback) {

        mPayProductRequest.mtPayCheck(serverName, channelCode, bbGameName, platform, cpOrderSN, cpCallbackUrl, cpData, isProductGoods, bbGold, cUid, new ConnectCallBack() {
            @Override
            public void onResponse(String response) {
                NetResponseBean<PayChannelBean> responseBean = mUserPayChannelConvert.parseResponse(response);
                // Both conditions must hold, so a reply with code 0 but null data is reported as a
                // failure, and onSuccess never receives null.
                if (responseBean.code == 0 && responseBean.data != null) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFail(responseBean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                // Nothing is parsed on a network error, so the caller gets no error info in this
                // case.
                callback.onConnectFail();
            }
        });
    }

    @Override
    public void onPaySeuccess(String packageName, String purchaseID, String goodsID, final CallBack<String> callBack) {

        mPayProductRequest.onPaySeuccess(packageName, purchaseID, goodsID, new ConnectCallBack() {
            @Override
            public void onResponse(String response) {
                NetResponseBean<String> responseBean = mResultDataConvert.parseResponse(response);
                // Uses the same success rule as the pay check, so a code-0 reply without data
                // still ends in onFail.
                if (responseBean.code == 0 && responseBean.data != null) {
                    callBack.onSuccess(responseBean.data);
                } else {
                    callBack.onFail(responseBean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callBack.onConnectFail();
            }
        });
    }
}
