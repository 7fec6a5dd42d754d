/*
 * Auto-login view with no UI of its own. It only ties AutoLoginView to BaseView, and its
 * navigation and error callbacks are no-ops, so presenter calls are accepted and ignored.
 */
package mtp.peltevan.com.overseas.view.passport.implnointerface;

import android.app.Activity;

import com.peltevan.view.passport.AutoLoginView;

import mtp.peltevan.com.overseas.view.BaseView;

public class GuestLoginView extends BaseView implements AutoLoginView {

    public GuestLoginView(Activity activity) {
        super(activity);
    }

    @Override
    public void jumpLoginView() {

    }

    @Override
    public void showErrInfo(String msg) {

    }

    @Override
    public void jumpAccLoadingView() {

    }
}
