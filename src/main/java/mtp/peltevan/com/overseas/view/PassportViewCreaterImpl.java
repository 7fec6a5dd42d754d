/*
 * Factory for the view objects the SDK requests. The init and auto-login views are Activity-backed
 * BaseView subclasses. The third-party login, account-bind and pay views are fragments created
 * without the context, which they receive once attached. The login view and float window return
 * null, so callers must cope with null for those two.
 */
package mtp.peltevan.com.overseas.view;

import android.app.Activity;

import com.peltevan.view.Buoy;
import com.peltevan.view.IPassportViewCreater;
import com.peltevan.view.overseas.PayView;
import com.peltevan.view.passport.AutoLoginView;
import com.peltevan.view.passport.InitView;
import com.peltevan.view.passport.LoginView;
import com.peltevan.view.passport.ThirdLoginView;

import mtp.peltevan.com.overseas.view.passport.implnointerface.BindAccViewImpl;
import mtp.peltevan.com.overseas.view.passport.implnointerface.GuestLoginView;
import mtp.peltevan.com.overseas.view.passport.implnointerface.InitViewImpl;
import mtp.peltevan.com.overseas.view.passport.implnointerface.PayViewImpl;
import mtp.peltevan.com.overseas.view.passport.implnointerface.ThirdLoginViewImpl;

public class PassportViewCreaterImpl implements IPassportViewCreater {

    @Override
    public InitView createInitView(Activity context) {
        return new InitViewImpl(context);
    }

    @Override
    public LoginView createLoginView(Activity context) {
        return null;
    }

    @Override
    public Buoy createFloatWindow(Activity context) {
        return null;
    }


    @Override
    public AutoLoginView createAutoLoginView(Activity context) {
        return new GuestLoginView(context);
    }

    @Override
    public ThirdLoginView createThirdLoginView(Activity context) {
        // The context is not used here; the fragment gets its Activity when the host attaches it.
        return new ThirdLoginViewImpl();
    }

    @Override
    public ThirdLoginView createBindAccView(Activity context) {
        return new BindAccViewImpl();
    }

    @Override
    public PayView createPayView(Activity context) {
        return new PayViewImpl();
    }
}
