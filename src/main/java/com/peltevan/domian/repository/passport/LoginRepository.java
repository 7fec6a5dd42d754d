/*
 * Single login entry whose route is picked from a LoginTypeBean, plus a call to fetch an inherit
 * code.
 */
package com.peltevan.domian.repository.passport;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.presenter.model.passport.LoginBean;

/**
 * 登录仓库接口
 */
public interface LoginRepository {
    void login(LoginTypeBean typeBean, final CallBack<LoginBean> callback);

    void getInheritCode(final CallBack<String> callback);

}
