/*
 * Runs the overseas login flow. Each entry point builds a LoginTypeBean with a numeric type code
 * and passes it to login(): 1, 2 and 3 come from the third-party results in mOnLoginResult, 4 is
 * guest, 5 is inherit and 7 is auto login. login() waits 1500 ms, then calls the repository. Its
 * callback stores the login flag, token and last type, posts EventBus events and Adjust events,
 * and finishes the view for the third-party types. OverSeasLoginUtil reports into mOnLoginResult
 * only after the constructor registers it. getInheritCode fetches an inherit code separately and
 * posts it as an event.
 */
package mtp.morningtec.com.overseas.presenter.passport.impl;

import android.os.Handler;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.convert.DataParser;
import com.peltevan.domian.repository.passport.LoginRepository;
import com.peltevan.domian.repository.passport.LoginTypeBean;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.model.overseas.ThirdLoginBean;
import com.peltevan.presenter.model.passport.LoginBean;
import com.peltevan.presenter.passport.ThirdLoginPresenter;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.passport.ThirdLoginView;

import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.peltevan.com.overseas.presenter.util.OverSeasLoginUtil;
import mtp.peltevan.com.overseas.presenter.util.altenor.AlteNorUtil;
import mtp.peltevan.com.overseas.storge.OverSeasCache;

import org.json.JSONException;
import org.json.JSONObject;

public class OverSeasLoginPresenterImpl implements ThirdLoginPresenter {

    /**
     * Set only when the constructor receives a non-null util; that is also the only case in which
     * mOnLoginResult gets registered.
     */
    private OverSeasLoginUtil mOverSeasLoginUtil;
    private MTSDKCallback mMtsdkCallback;
    private LoginRepository mLoginRepository;
    private ThirdLoginView mThirdLoginVIew;
    /**
     * Receives third-party login outcomes. Each success handler stores the nickname, posts
     * THIRD_LOGIN_SUCCESS and then starts the server login with type 1, 2 or 3, so the server
     * login always follows the provider login.
     */
    private OverSeasLoginUtil.OnLoginResult mOnLoginResult = new OverSeasLoginUtil.OnLoginResult() {
        @Override
        public void loginFail(String msg) {
            // The failure event is posted only when an SDK callback was supplied, but the view is
            // finished in either case.
            if (mMtsdkCallback != null) {
                EventBus.getInstance().post(new EventStatus(EventStatus.LOGIN_FAILURE, msg));
            }
            mThirdLoginVIew.onFinish();
        }

        @Override
        public void googleLoginSuccess(ThirdLoginBean bean) {
            // A provider result that arrives while MTCache.isLogining is false is dropped, and no
            // server login starts.
            if (MTCache.getInstance().isLogining) {
                SPUtil.getInstance().putString("user_nick", bean.userNick);
                EventBus.getInstance().post(new EventStatus(EventStatus.THIRD_LOGIN_SUCCESS));
                LoginTypeBean loginTypeBean = new LoginTypeBean();
                // Code 1 is what the success callback maps to googleLogout and
                // LOGIN_GOOGLE_SUCCESS, and what auto login later replays from the saved last
                // type.
                loginTypeBean.setLoginType(1);
                loginTypeBean.setThirdLoginBean(bean);
                login(loginTypeBean);
            }
        }

        @Override
        public void twitterLoginSuccess(ThirdLoginBean bean) {
            if (MTCache.getInstance().isLogining) {
                SPUtil.getInstance().putString("user_nick", bean.userNick);
                EventBus.getInstance().post(new EventStatus(EventStatus.THIRD_LOGIN_SUCCESS));
                LoginTypeBean loginTypeBean = new LoginTypeBean();
                loginTypeBean.setLoginType(2);
                loginTypeBean.setThirdLoginBean(bean);
                login(loginTypeBean);
            }
        }

        @Override
        public void facebookLoginSuccess(ThirdLoginBean bean) {
            if (MTCache.getInstance().isLogining) {
                SPUtil.getInstance().putString("user_nick", bean.userNick);
                EventBus.getInstance().post(new EventStatus(EventStatus.THIRD_LOGIN_SUCCESS));
                LoginTypeBean loginTypeBean = new LoginTypeBean();
                loginTypeBean.setLoginType(3);
                loginTypeBean.setThirdLoginBean(bean);
                login(loginTypeBean);
            }
        }
    };

    /**
     * Keeps the view and repository for later calls. The util is wired to mOnLoginResult here, so
     * provider results only arrive after construction.
     */
    public OverSeasLoginPresenterImpl(MTSDKCallback mtsdkCallback, ThirdLoginView loginVIew, LoginRepository loginRepository, OverSeasLoginUtil mOverSeasLoginUtil) {
        mMtsdkCallback = mtsdkCallback;
        mThirdLoginVIew = loginVIew;
        mLoginRepository = loginRepository;
        if (mOverSeasLoginUtil != null) {
            this.mOverSeasLoginUtil = mOverSeasLoginUtil;
            this.mOverSeasLoginUtil.setOnLoginResultListener(mOnLoginResult);
        }
    }

    /**
     * Shared path for every login type. The callback is built first and captures loginTypeBean, so
     * each reaction depends on the type code the caller set.
     */
    public void login(final LoginTypeBean loginTypeBean) {
        AdjustUtils.event(AdjustUtils.LOGIN_START);
        CallBack<LoginBean> callBack = new CallBack<LoginBean>() {
            @Override
            public void onSuccess(LoginBean bean) {
                // The flag, Alte user id and token are written before any event is posted, so
                // listeners of LOGIN_SUCCESS can read them.
                SPUtil.getInstance().putBoolean("is_login", true);
                AlteNorUtil.login(MTCache.getInstance().mtUserInfo.getUid(), "", null);
                OverSeasCache.getInstance().saveLoginToken(MTCache.getInstance().mtUserInfo.getLk());
                // Type 7 is never stored as the last type, so the type from the last explicit
                // login survives. For example, a Facebook login saves 3, and a later auto login
                // reports LOGIN_FACEBOOK_SUCCESS.
                if (loginTypeBean.getLoginType() != 7) {
                    OverSeasCache.getInstance().saveLastLoginType(loginTypeBean.getLoginType());
                } else {
                    // Auto login reports the event of the login type used last time
                    if (loginTypeBean.getLoginType() == 7) {
                        // A stored -1, left by a failed login, matches no case and sends no event.
                        switch (OverSeasCache.getInstance().getLastLoginType()) {
                            case 1:
                                AdjustUtils.event(AdjustUtils.LOGIN_GOOGLE_SUCCESS);
                                break;
                            case 2:
                                AdjustUtils.event(AdjustUtils.LOGIN_TWITTER_SUCCESS);
                                break;
                            case 3:
                                AdjustUtils.event(AdjustUtils.LOGIN_FACEBOOK_SUCCESS);
                                break;
                            case 4:
                                AdjustUtils.event(AdjustUtils.LOGIN_GUEST_SUCCESS);
                                break;
                            case 5:
                                AdjustUtils.event(AdjustUtils.LOGIN_INHERIT_SUCCESS);
                                break;
                        }
                    }
                }
                // The event carries the lk token that the repository placed in MTCache.
                EventBus.getInstance().post(new EventStatus(EventStatus.LOGIN_SUCCESS, MTCache.getInstance().mtUserInfo.getLk()));
                // Per-type follow-up. Type 7 has no case here, so auto login gets neither a second
                // Adjust event nor onFinish. Types 4 and 5 also leave the view open.
                switch (loginTypeBean.getLoginType()) {
                    case 1:
                        mOverSeasLoginUtil.googleLogout();
                        AdjustUtils.event(AdjustUtils.LOGIN_GOOGLE_SUCCESS);
                        mThirdLoginVIew.onFinish();
                        break;
                    case 2:
                        AdjustUtils.event(AdjustUtils.LOGIN_TWITTER_SUCCESS);
                        mThirdLoginVIew.onFinish();
                        break;
                    case 3:
                        AdjustUtils.event(AdjustUtils.LOGIN_FACEBOOK_SUCCESS);
                        mThirdLoginVIew.onFinish();
                        break;
                    case 4:
                        AdjustUtils.event(AdjustUtils.LOGIN_GUEST_SUCCESS);
                        // A guest has no nickname or avatar, so values left over from an earlier
                        // third-party login are cleared.
                        SPUtil.getInstance().remove("user_nick");
                        MTCache.getInstance().mtUserInfo.setUserImage("");
                        break;
                    case 5:
                        AdjustUtils.event(AdjustUtils.LOGIN_INHERIT_SUCCESS);
                        Utils.saveGuid(MTCache.getInstance().mApplicationContext, MtConfig.mtAppChannel);
                        break;
                }
            }

            @Override
            public void onFail(String msg) {
                // Clears the cached user, the token and the last type. A later autoLogin therefore
                // sends an empty token, and its success reports nothing from the first switch.
                SPUtil.getInstance().putBoolean("is_login", false);
                MTCache.getInstance().clearUserInfo();
                OverSeasCache.getInstance().saveLoginToken("");
                OverSeasCache.getInstance().saveLastLoginType(-1);
                // Auto-login failures get their own event, so listeners can tell them apart from
                // user-started attempts.
                if (loginTypeBean.getLoginType() == 7) {
                    EventBus.getInstance().post(new EventStatus(EventStatus.AUTO_LOGIN_FAILURE, msg));
                } else {

                    EventBus.getInstance().post(new EventStatus(EventStatus.LOGIN_FAILURE, msg));
                }
                // Only the third-party types finish the view, matching the success path.
                if (loginTypeBean.getLoginType() == 1 || loginTypeBean.getLoginType() == 3 || loginTypeBean.getLoginType() == 2) {
                    mThirdLoginVIew.onFinish();
                }
            }

            @Override
            public void onConnectFail() {
                // Resets the stored login state like onFail, but leaves MTCache user info in place
                // and always posts LOGIN_FAILURE with the net_error string, even for type 7.
                SPUtil.getInstance().putBoolean("is_login", false);
                OverSeasCache.getInstance().saveLoginToken("");
                OverSeasCache.getInstance().saveLastLoginType(-1);
                EventBus.getInstance().post(new EventStatus(EventStatus.LOGIN_FAILURE, ResUtil.getStringToString("net_error")));
                if (loginTypeBean.getLoginType() == 1 || loginTypeBean.getLoginType() == 3 || loginTypeBean.getLoginType() == 2) {
                    mThirdLoginVIew.onFinish();
                }
            }
        };

        // The login request is sent after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler is created without an explicit Looper, so it posts to the Looper of
                // the thread that called login; the repository call and its callbacks start 1500
                // ms later.
                mLoginRepository.login(loginTypeBean, callBack);
            }
        }, 1500);

    }

    @Override
    public void autoLogin() {
        // The token is the lk saved by the last successful login, or an empty string after a
        // failure.
        LoginTypeBean loginTypeBean = new LoginTypeBean();
        String loginToken = OverSeasCache.getInstance().getLoginToken();
        loginTypeBean.setLoginType(7);
        loginTypeBean.setLoginToken(loginToken);
        login(loginTypeBean);
    }

    @Override
    public void guestLogin() {
        // A guest login carries only the type code, with no token or inherit code.
        LoginTypeBean loginTypeBean = new LoginTypeBean();
        loginTypeBean.setLoginType(4);
        login(loginTypeBean);
    }

    @Override
    public void inheritLogin(String inheritCode) {
        // The user-entered code goes to the repository unchanged. On success, the GUID is saved
        // for the app channel.
        LoginTypeBean loginTypeBean = new LoginTypeBean();
        loginTypeBean.setLoginType(5);
        loginTypeBean.setInheritCode(inheritCode);
        login(loginTypeBean);
    }

    @Override
    public void getInheritCode() {
        // Expects a JSON body whose data object holds inheritCode, and posts the result or the
        // failure as an event.
        CallBack callBack = new CallBack<String>() {
            @Override
            public void onSuccess(String bean) {
                try {
                    JSONObject jsonObject = new JSONObject(bean).getJSONObject("data");
                    DataParser dataParser = new DataParser(jsonObject);
                    String inheritCode = dataParser.getString("inheritCode");
                    EventBus.getInstance().post(new EventStatus(EventStatus.INHERIT_GET_SUCCESS, inheritCode));

                } catch (JSONException e) {
                    // A body that fails to parse is only logged, so listeners receive neither
                    // INHERIT_GET_SUCCESS nor INHERIT_GET_FAILURE.
                    HandleException.printException(e);
                }
            }

            @Override
            public void onFail(String msg) {
                EventBus.getInstance().post(new EventStatus(EventStatus.INHERIT_GET_FAILURE, msg));
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.INHERIT_GET_FAILURE, ResUtil.getStringToString("net_error")));
            }
        };

        // Delayed by the same 1500 ms as login, on the caller's Looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoginRepository.getInheritCode(callBack);
            }
        }, 1500);
    }
}
