/*
 * Init view that accepts the presenter's notice, success and failure callbacks without showing
 * anything. It reuses BaseView's Activity and its no-op loading hooks.
 */
package mtp.peltevan.com.overseas.view.passport.implnointerface;

import android.app.Activity;

import com.peltevan.view.passport.InitView;

import mtp.peltevan.com.overseas.view.BaseView;

public class InitViewImpl extends BaseView implements InitView {
    public InitViewImpl(Activity activity) {
        super(activity);
    }

    @Override
    public void showNotice(String announcementContent) {

    }

    @Override
    public void initSuccess() {

    }

    @Override
    public void initFail() {

    }
}
