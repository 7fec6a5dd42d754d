/*
 * Performs SDK start-up: hands the request to an InitIterator, sends initSDKData, passes the raw
 * reply to the same iterator, then parses it with a fresh InitDataConvert. Success needs code 0
 * and non-null data; anything else goes to onFail.
 */
package com.peltevan.domian.repository.passport.impl;

import com.peltevan.domian.iterator.impl.InitIterator;
import com.peltevan.domian.repository.BaseRepository;
import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.convert.passport.InitDataConvert;
import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.passport.InitDataRequest;
import com.peltevan.domian.repository.passport.InitRepository;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.InitBean;

public class InitRepositoryImpl extends BaseRepository implements InitRepository<InitBean> {
    private InitDataRequest mRequest;
    private InitIterator mInitIterator;

    public InitRepositoryImpl(InitDataRequest request) {
        this.mRequest = request;
        mInitIterator = new InitIterator(mRequest);
    }

    @Override
    public void sdkInit(final CallBack<InitBean> callback) {
        // Runs before the request is sent, on every sdkInit call.
        mInitIterator.iterRequest(mRequest);
        mRequest.initSDKData(new ConnectCallBack() {
            @Override
            public void onResponse(String data) {
                // The iterator sees the reply before parsing, even when the reply will end in
                // onFail.
                mInitIterator.iterInitPesponse(data);

                InitDataConvert mInitDataConvert = new InitDataConvert();
                NetResponseBean<InitBean> bean = mInitDataConvert.parseResponse(data);

                // A zero code without data is treated as a failure and reports errorInfo.
                if ( bean.code==0 && bean.data!=null){
                    callback.onSuccess(bean.data);
                }else {
                    callback.onFail(bean.errorInfo);
                }

            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        });
    }
}
