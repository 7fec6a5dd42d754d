/*
 * Presenter contract for binding: email bind and unbind with verification codes, refreshing the
 * bind list, and unbinding an account by type.
 */
package com.peltevan.presenter.bind;

public interface BindAccPresenter {


    /*获取解绑邮箱验证码*/
    void getUnBindEmailCode(String sn);

    /*解绑邮箱*/
    void unBindEmail(String mail, String code);

    /*获取绑定邮箱验证码*/
    void getBindEmailCode(String sn);

    /*绑定邮箱*/
    void bindEmail(String mail, String code);

    /*从服务器获取最新的绑定列表*/
    void bind(int loadingAnim);

    /*解绑账号*/
    void unBind(int bindtype);
}
