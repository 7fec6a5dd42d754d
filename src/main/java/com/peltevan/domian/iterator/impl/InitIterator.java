/*
 * Wraps the init request: a response is logged under the "init" tag and passed to the base
 * handler, which clears the running flag, while iterRequest only marks the call as running.
 */
package com.peltevan.domian.iterator.impl;

import com.peltevan.domian.repository.net.passport.InitDataRequest;
import com.peltevan.storage.util.LogUtil;

public class InitIterator extends BaseIterator {

    /**
     * Init 网络请求参数
     */
    private InitDataRequest mRequest;



    public InitIterator(InitDataRequest request){
        this.mRequest = request;

    }

    public void iterInitPesponse(String response) {
        LogUtil.netResult("init", response);
        iterPesponse(response);
    }

    public void iterRequest(InitDataRequest request) {
        execute();
    }
}
