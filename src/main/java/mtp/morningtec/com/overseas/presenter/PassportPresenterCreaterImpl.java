/*
 * Factory the SDK calls to obtain its third-party login presenter; here it always returns the
 * overseas implementation.
 */
package mtp.morningtec.com.overseas.presenter;

import com.peltevan.domian.repository.passport.LoginRepository;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.presenter.IPassportPresenterCreater;
import com.peltevan.presenter.passport.ThirdLoginPresenter;
import com.peltevan.view.passport.ThirdLoginView;

import mtp.morningtec.com.overseas.presenter.passport.impl.OverSeasLoginPresenterImpl;

public class PassportPresenterCreaterImpl implements IPassportPresenterCreater{

    @Override
    public ThirdLoginPresenter getThirdLoginPresenter(MTSDKCallback mtsdkCallback, ThirdLoginView thirdLoginVIew, LoginRepository loginRepository) {
        // Builds a new presenter on each call, so no two login views share one.
        return new OverSeasLoginPresenterImpl(mtsdkCallback,thirdLoginVIew,loginRepository,null);
    }
}
