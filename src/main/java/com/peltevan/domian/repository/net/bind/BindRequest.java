/*
 * Network calls to link or unlink Google, Facebook, Twitter or an email address, and to request
 * email codes. Each reports through a ConnectCallBack with the raw reply text or a network error.
 */
package com.peltevan.domian.repository.net.bind;

import com.peltevan.domian.repository.net.ConnectCallBack;

public interface BindRequest {

    void getBindCode(String email, ConnectCallBack callBack);

    void getUnBindCode(String email, ConnectCallBack callBack);

    void bindGoogle(ConnectCallBack callBack);

    void bindFacebook(ConnectCallBack callBack);

    void bindTwitter(ConnectCallBack callBack);

    void unBind(int unbindTpye, ConnectCallBack callBack);

    void bindEmail(String email, String verifyCode, ConnectCallBack callBack);

    void unBindEmail(String email, String verifyCode, ConnectCallBack callBack);
}
