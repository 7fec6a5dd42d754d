/*
 * Factory contract that builds a third-party login presenter from an SDK callback, a third-party
 * login view and a login repository.
 */
package com.peltevan.presenter;

import com.peltevan.domian.repository.passport.LoginRepository;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.presenter.passport.ThirdLoginPresenter;
import com.peltevan.view.passport.ThirdLoginView;

public interface IPassportPresenterCreater {
    ThirdLoginPresenter getThirdLoginPresenter(final MTSDKCallback callback, final ThirdLoginView thirdLoginView, final LoginRepository loginRepository);
}
