/*
 * Base for the request that fetches start-up data, reporting through a ConnectCallBack.
 */
package com.peltevan.domian.repository.net.passport;

import com.peltevan.domian.repository.net.ConnectCallBack;

public abstract class InitDataRequest {
    public abstract void initSDKData(ConnectCallBack callBack);
}
