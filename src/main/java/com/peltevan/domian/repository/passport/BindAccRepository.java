/*
 * Repository-level binding operations that hand parsed results to a CallBack rather than raw text.
 * bind delivers an Integer, while the others deliver the whole NetResponseBean.
 */
package com.peltevan.domian.repository.passport;

import com.peltevan.domian.repository.callback.CallBack;

public interface BindAccRepository {
    void getBindCode(String email, CallBack<NetResponseBean> callback);

    void getUnBindCode(String email, CallBack<NetResponseBean> callback);

    public void bind(int type,final CallBack<Integer> callback);
    void unBind(int type,final CallBack<NetResponseBean> callback);

    void bindEmail(String email,String verifyCode,final CallBack<NetResponseBean> callback);
    void unBindEmail(String email,String verifyCode,final CallBack<NetResponseBean> callback);
}
