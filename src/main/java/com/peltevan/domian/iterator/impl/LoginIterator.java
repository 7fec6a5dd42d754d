/*
 * Holds the login request service and, when a login response arrives, logs it and hands it to the
 * base handler, which clears the running flag.
 */
package com.peltevan.domian.iterator.impl;

import com.peltevan.domian.repository.net.passport.LoginRequestService;
import com.peltevan.storage.util.LogUtil;

public class LoginIterator extends BaseIterator {

    /**
     * Login 网络请求
     */
    private LoginRequestService mLoginRequest;



    public LoginIterator(LoginRequestService request){
        this.mLoginRequest = request;

    }

    public void iterLoginPesponse(String response) {
        LogUtil.netResult("init", response);
        iterPesponse(response);
    }
}
