/*
 * Hosts the third-party sign-in buttons in a fragment and can start one sign-in flow on its own.
 * On creation it builds an OverSeasLoginUtil and passes it, together with a repository over
 * LoginRequestImpl and the SDK callback held in MTCache, into an OverSeasLoginPresenterImpl. The
 * view is inflated once and then reused. The fragment arguments set loginType, and the first
 * resume starts the Google, Twitter or Facebook flow that loginType names. Activity results go to
 * the same util, which runs all three flows.
 */
package mtp.peltevan.com.overseas.view.passport.implnointerface;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.login.widget.LoginButton;
import com.google.android.gms.common.SignInButton;
import com.peltevan.domian.repository.net.passport.LoginRequestService;
import com.peltevan.domian.repository.passport.LoginRepository;
import com.peltevan.domian.repository.passport.impl.LoginRepositoryImpl;
import com.peltevan.presenter.passport.ThirdLoginPresenter;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.passport.LoginRequestImpl;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.view.BaseViewFragment;
import com.peltevan.view.passport.ThirdLoginView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import mtp.morningtec.com.overseas.presenter.passport.impl.OverSeasLoginPresenterImpl;
import mtp.peltevan.com.overseas.presenter.util.OverSeasLoginUtil;

public class ThirdLoginViewImpl extends BaseViewFragment implements ThirdLoginView {


    private LoginButton facebookButton;

    private TwitterLoginButton loginbutton;
    private SignInButton sign_in_button;
    private OverSeasLoginUtil mThridLoginUtil;

    private ThirdLoginPresenter mThirdLoginPresenter;


    private boolean hasLogin = false;
    private String loginType;
    private String inherit;
    private LinearLayout rootView;


    @Override
    protected void initEvent() {


        // Only the Google button gets a listener here; the Twitter and Facebook buttons are passed
        // to the util when their flows start.
        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLogin();
            }
        });

        loginbutton.setEnabled(true);
        loginbutton.setClickable(true);

    }

    @Override
    protected void onFragmentCreate(Bundle savedInstanceState) {
        // The null check stops the presenter and util from being built twice while this instance
        // still holds them. The login methods below depend on the mThridLoginUtil set here.
        if (null == mThirdLoginPresenter) {
            mThridLoginUtil = new OverSeasLoginUtil(getActivity());

            LoginRequestService mLoginRequest = new LoginRequestImpl();
            LoginRepository mLoginRepository = new LoginRepositoryImpl(mLoginRequest);
            mThirdLoginPresenter = new OverSeasLoginPresenterImpl(MTCache.getInstance().mMTSDKCallback, this, mLoginRepository, mThridLoginUtil);

        }
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the cached root skips a second inflate and the init steps, which would replace
        // the button references and attach listeners again.
        if (rootView != null) {
            return rootView;
        }

        rootView = (LinearLayout) LayoutInflater.from(root).inflate(ResUtil.getLayout("mtp_passport_fragment_third_login"), container, false);

        initView(rootView);
        initEvent();
        // initData reads the arguments that onFragmentResume later uses to pick a flow.
        initData();

        return rootView;
    }

    private void initView(View rootView) {

        sign_in_button = (SignInButton) rootView.findViewById(ResUtil.getId("sign_in_button"));
        loginbutton = (TwitterLoginButton) rootView.findViewById(ResUtil.getId("loginbutton"));
        facebookButton = (LoginButton) rootView.findViewById(ResUtil.getId("facebookButton"));

        facebookButton.setEnabled(true);
        facebookButton.setClickable(true);
        // Only the email permission is requested. setFragment makes the Facebook SDK start its
        // screen from this fragment, so the result comes back through this fragment's
        // onActivityResult.
        facebookButton.setReadPermissions("email");
        facebookButton.setFragment(this);

    }

    @Override
    protected void onFragmentClick(View v) {

    }

    @Override
    protected void onFragmentResume() {
        // hasLogin makes the automatic start happen once per instance, so returning from a sign-in
        // screen does not launch it again. If there are no arguments, or the action matches none
        // of the three strings, nothing starts.
        if (!hasLogin) {
            hasLogin = true;
            if ("INTENT_ACTION_GOOGLE_LOGIN".equals(loginType)) {
                googleLogin();
            }
            if ("INTENT_ACTION_TWITTER_LOGIN".equals(loginType)) {
                twitterLogin();
            }
            if ("INTENT_ACTION_FACEBOOK_LOGIN".equals(loginType)) {
                facebookLogin();
            }
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // "action" picks the flow to start; "data" is kept in inherit.
            loginType = bundle.getString("action");
            inherit = bundle.getString("data");
        }
    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void jumpLoginView() {

    }

    @Override
    public void showErrInfo(String errMsg) {
    }

    @Override
    public void jumpAccLoadingView() {

    }

    @Override
    public void onFinish() {
        // Closes the host held in root. Any exception is logged through HandleException instead of
        // being thrown.
        try {
            root.finish();
        } catch (Exception e) {
            HandleException.printException(e);
        }
    }

    public void googleLogin() {

        mThridLoginUtil.startGoogleLogin();

    }

    public void twitterLogin() {
        // The button itself is passed so the util can drive the Twitter SDK through it.
        mThridLoginUtil.startTwitterLogin(loginbutton);
    }

    public void facebookLogin() {
        mThridLoginUtil.startFaceBookLogin(facebookButton);
    }

    // 接收activity请求结果
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The util needs these results for the SDK sign-in flows to complete.
        super.onActivityResult(requestCode, resultCode, data);

        mThridLoginUtil.onActivityResult(requestCode, resultCode, data);

    }


}
