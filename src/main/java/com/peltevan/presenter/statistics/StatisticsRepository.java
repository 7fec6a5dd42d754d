package com.peltevan.presenter.statistics;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.statistics.request.StatisticsModel;

/**
 * Statistics uploads: the device info, asynchronously, and a log record, blocking.
 */
public interface StatisticsRepository {
    void getPhoneInfo(CallBack<String> callback);

    NetResponseBean getLog(StatisticsModel model);
}
