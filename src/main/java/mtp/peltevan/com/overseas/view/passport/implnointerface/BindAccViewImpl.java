/*
 * Fragment that binds a Google, Twitter or Facebook account. Its "action" argument names the
 * provider. On the first resume it starts that provider's sign-in through OverSeasLoginUtil, and
 * the Activity result is fed back into the same util through onActivityResult. The presenter is
 * built once in onFragmentCreate from a bind request, a repository, the SDK callback and that
 * util, and it carries out the bind. onFinish closes the host Activity.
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
import com.peltevan.domian.repository.net.bind.BindRequest;
import com.peltevan.domian.repository.passport.BindAccRepository;
import com.peltevan.domian.repository.passport.impl.BindAccRepositoryImpl;
import com.peltevan.presenter.bind.BindAccPresenter;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.bind.BindRequestImpl;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.view.BaseViewFragment;
import com.peltevan.view.passport.ThirdLoginView;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import mtp.morningtec.com.overseas.presenter.passport.impl.OverSeasBindPresenterImpl;
import mtp.peltevan.com.overseas.presenter.util.OverSeasLoginUtil;

public class BindAccViewImpl extends BaseViewFragment implements ThirdLoginView {
    private SignInButton sign_in_button;
    private TwitterLoginButton loginbutton;
    private LoginButton facebookButton;
    private LinearLayout rootView;

    private OverSeasLoginUtil mThridLoginUtil;
    private String loginType;
    private BindAccPresenter mBindAccPresenter;
    /**
     * Stops sign-in from starting again on later resumes, such as when the provider's screen
     * returns.
     */
    private boolean hasLogin = false;

    @Override
    protected void initEvent() {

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
        // The util and presenter are created only once; a reused fragment keeps both.
        if(mBindAccPresenter == null){
            mThridLoginUtil = new OverSeasLoginUtil(getActivity());
            BindRequest mBindRequest = new BindRequestImpl();
            BindAccRepository mBindAccRepository = new BindAccRepositoryImpl(mBindRequest);
            mBindAccPresenter = new OverSeasBindPresenterImpl(MTCache.getInstance().mMTSDKCallback, this, mBindAccRepository, mThridLoginUtil);
        }
    }

    @Override
    protected View onFragmentCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached layout so that lookups, listeners and the argument read run only on
        // the first inflation.
        if(rootView != null){
            return rootView;
        }
        // root comes from BaseViewFragment and serves as the inflation context; this fragment
        // shares the third-login layout.
        rootView = (LinearLayout)LayoutInflater.from(root).inflate(
                ResUtil.getLayout("mtp_passport_fragment_third_login"), container, false);
        initView(rootView);
        // initView must run before initEvent, because initEvent sets listeners on the buttons that
        // initView finds.
        initEvent();
        initData();
        return rootView;

    }

    private void initView(View rootView) {
        sign_in_button = (SignInButton) rootView.findViewById(ResUtil.getId("sign_in_button"));
        loginbutton = (TwitterLoginButton) rootView.findViewById(ResUtil.getId("loginbutton"));
        facebookButton = (LoginButton) rootView.findViewById(ResUtil.getId("facebookButton"));
        facebookButton.setEnabled(true);
        facebookButton.setClickable(true);
        // Requests the email permission, and setFragment routes the Facebook result to this
        // fragment's onActivityResult.
        facebookButton.setReadPermissions("email");
        facebookButton.setFragment(this);
    }

    @Override
    protected void onFragmentClick(View view) {

    }

    @Override
    public void googleLogin() {
        mThridLoginUtil.startGoogleLogin();
    }

    @Override
    public void twitterLogin() {
        mThridLoginUtil.startTwitterLogin(loginbutton);
    }

    @Override
    public void facebookLogin() {
        mThridLoginUtil.startFaceBookLogin(facebookButton);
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the result to the login util, which owns the provider sign-in flow.
        mThridLoginUtil.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onFragmentResume() {
        if(!hasLogin){
            hasLogin = true;
            // loginType is set by initData. Only the three exact bind actions start a sign-in; any
            // other value starts nothing.
            if(loginType.equals("INTENT_ACTION_GOOGLE_BIND")){
                googleLogin();
            }
            if(loginType.equals("INTENT_ACTION_TWITTER_BIND")){
                twitterLogin();
            }
            if(loginType.equals("INTENT_ACTION_FACEBOOK_BIND")){
                facebookLogin();
            }
        }
    }

    @Override
    protected void initData() {
        Bundle bundle = getArguments();
        if(bundle != null){
            loginType = bundle.getString("action");
        }

    }

    @Override
    protected void onFragmentPause() {

    }

    @Override
    public void onFinish() {
        try{
            // Any exception while finishing is logged instead of being rethrown.
            root.finish();
        }catch (Exception e){
            HandleException.printException(e);
        }
    }
}
