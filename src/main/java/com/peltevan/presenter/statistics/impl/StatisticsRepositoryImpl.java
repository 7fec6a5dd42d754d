/*
 * Adapts the callback-based and blocking statistics request layer to the repository interface.
 * getPhoneInfo wraps the caller's CallBack in a ConnectCallBack. It parses the raw response text
 * with one shared ResultDataConvert and splits the outcome into success, server-side failure or
 * connection failure. getLog passes the model straight through and returns its result on the
 * calling thread.
 */
package com.peltevan.presenter.statistics.impl;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.convert.ResultDataConvert;
import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.statistics.StatisticsRequest;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.statistics.StatisticsRepository;
import com.peltevan.presenter.statistics.request.StatisticsModel;

/**
 * Desc:统计数据仓库
 */
public class StatisticsRepositoryImpl implements StatisticsRepository {
    private StatisticsRequest mStatisticsRequest;
    private ResultDataConvert mResultDataConvert;

    public StatisticsRepositoryImpl(StatisticsRequest statisticsRequest) {
        this.mStatisticsRequest = statisticsRequest;
        mResultDataConvert = new ResultDataConvert();
    }

    @Override
    public void getPhoneInfo(final CallBack<String> callback) {
        mStatisticsRequest.getPhoneInfo(new ConnectCallBack() {
            @Override
            public void onResponse(String result) {
                NetResponseBean<String> responseBean = mResultDataConvert.parseResponse(result);
                // A response with code 0 but null data still counts as a failure and reaches
                // onFail with the server's errorInfo.
                if (responseBean.code == 0 && responseBean.data != null) {
                    callback.onSuccess(responseBean.data);
                } else {
                    callback.onFail(responseBean.errorInfo);
                }
            }

            @Override
            public void onNetError() {
                callback.onConnectFail();
            }
        });
    }

    @Override
    public NetResponseBean getLog(StatisticsModel model) {
        return mStatisticsRequest.getLog(model);
    }
}
