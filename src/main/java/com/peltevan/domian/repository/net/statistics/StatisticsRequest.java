/*
 * Statistics calls: getLog returns its NetResponseBean directly, while getPhoneInfo replies
 * through a ConnectCallBack like the other request types.
 */
package com.peltevan.domian.repository.net.statistics;

import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.statistics.request.StatisticsModel;

public interface StatisticsRequest {
    NetResponseBean getLog(StatisticsModel model);

    void getPhoneInfo(ConnectCallBack connectCallBack);
}
