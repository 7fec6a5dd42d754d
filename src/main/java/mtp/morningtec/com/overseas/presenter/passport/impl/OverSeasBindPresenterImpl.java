/*
 * Binds and unbinds third-party accounts and an email address for the logged-in user. A
 * third-party bind starts with a login through OverSeasLoginUtil. Its success listener stores the
 * returned token in MTCache and calls bind with the matching type, and bind then asks the
 * repository to attach the account. Each successful change updates the matching flag on MTCache's
 * user info and sends an Adjust event, and results are posted on the EventBus. Bind, unbind and
 * email changes reach the repository after a 1500 ms Handler delay, while code requests go out at
 * once.
 */
package mtp.morningtec.com.overseas.presenter.passport.impl;

import android.os.Handler;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.passport.BindAccRepository;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.bind.BindAccPresenter;
import com.peltevan.presenter.model.overseas.ThirdLoginBean;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.passport.ThirdLoginView;

import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.peltevan.com.overseas.presenter.util.OverSeasLoginUtil;
import mtp.peltevan.com.overseas.storge.OverSeasCache;

/**
 * description：绑定逻辑
 */
public class OverSeasBindPresenterImpl implements BindAccPresenter {

    private BindAccRepository mBindAccRepository;
    private ThirdLoginView mThirdLoginVIew;
    /**
     * Stays null when the constructor receives none, and then no login listener is registered.
     */
    private OverSeasLoginUtil mOverSeasLoginUtil;
    private MTSDKCallback mMtsdkCallback;

    public OverSeasBindPresenterImpl(MTSDKCallback mtsdkCallback, ThirdLoginView thirdLoginVIew, BindAccRepository bindAccRepository, OverSeasLoginUtil overSeasLoginUtil) {
        this.mMtsdkCallback = mtsdkCallback;
        this.mThirdLoginVIew = thirdLoginVIew;
        this.mBindAccRepository = bindAccRepository;
        // Registers mOnLoginResult so that a finished provider login leads into bind. Field
        // initialisers run before the constructor body, so mOnLoginResult is already set here.
        if (overSeasLoginUtil != null) {
            this.mOverSeasLoginUtil = overSeasLoginUtil;
            this.mOverSeasLoginUtil.setOnLoginResultListener(mOnLoginResult);
        }
    }


    @Override
    public void bind(int bindType) {
        // Bind type codes: 1 Google, 2 Twitter, 3 Facebook. Any other value skips the per-provider
        // update and Adjust event but still posts BIND_SUCCESS.
        final CallBack<Integer> callBack = new CallBack<Integer>() {
            @Override
            public void onSuccess(Integer state) {
                if (bindType == 1) {//绑定谷歌
                    // Ends the Google sign-in used for the bind. The state the server returns
                    // becomes the user's google flag.
                    mOverSeasLoginUtil.googleLogout();
                    AdjustUtils.event(AdjustUtils.BIND_GOOGLE_SUCCESS);
                    MTCache.getInstance().mtUserInfo.setGoogle(state);
                } else if (bindType == 3) {//绑定fb
                    AdjustUtils.event(AdjustUtils.BIND_FACEBOOK_SUCCESS);
                    MTCache.getInstance().mtUserInfo.setFacebook(state);
                } else if (bindType == 2) {
                    AdjustUtils.event(AdjustUtils.BIND_TWITTER_SUCCESS);
                    MTCache.getInstance().mtUserInfo.setTwitter(state);
                }
                //清除本地缓存信息
                if (OverSeasCache.getInstance().getLastLoginType() == 4 || OverSeasCache.getInstance().getLastLoginType() == 5) {
                    // Runs after any bind type, but only when the last login type is 4 or 5; it
                    // clears the stored guid for the app channel.
                    Utils.clearGuid(MTCache.getInstance().mApplicationContext, MtConfig.mtAppChannel);
                }
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_SUCCESS));
                // Success and both failure paths of a third-party bind finish the view after
                // posting.
                mThirdLoginVIew.onFinish();
            }

            @Override
            public void onFail(String errorInfo) {
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_FAILURE, errorInfo));
                mThirdLoginVIew.onFinish();
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_FAILURE, ResUtil.getStringToString("net_error")));
                mThirdLoginVIew.onFinish();
            }
        };

        // new Handler() attaches to the calling thread's Looper, so bind must be called from a
        // Looper thread such as the main thread. The repository request then runs there 1500 ms
        // later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBindAccRepository.bind(bindType, callBack);
            }
        }, 1500);

    }

    @Override
    public void unBind(int unBindType) {
        final CallBack<NetResponseBean> callBack = new CallBack<NetResponseBean>() {
            @Override
            public void onSuccess(NetResponseBean data) {
                // Unbind uses its own codes: 7 Google, 8 Facebook, 9 Twitter. A successful unbind
                // resets the flag to 0, and no unbind path finishes the view.
                if (unBindType == 7) {
                    AdjustUtils.event(AdjustUtils.UNBIND_GOOGLE_SUCCESS);
                    MTCache.getInstance().mtUserInfo.setGoogle(0);
                } else if (unBindType == 8) {
                    AdjustUtils.event(AdjustUtils.UNBIND_FACEBOOK_SUCCESS);
                    MTCache.getInstance().mtUserInfo.setFacebook(0);
                } else if (unBindType == 9) {
                    AdjustUtils.event(AdjustUtils.UNBIND_TWITTER_SUCCESS);
                    MTCache.getInstance().mtUserInfo.setTwitter(0);
                }
                EventBus.getInstance().post(new EventStatus(EventStatus.UNBIND_SUCCESS));
            }

            @Override
            public void onFail(String errorInfo) {
                EventBus.getInstance().post(new EventStatus(EventStatus.UNBIND_FAILURE, errorInfo));
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.UNBIND_FAILURE, ResUtil.getStringToString("net_error")));
            }
        };
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBindAccRepository.unBind(unBindType, callBack);
            }
        }, 1500);
    }


    /**
     * Listener given to OverSeasLoginUtil. After a provider login succeeds, it saves the token as
     * the user's third-party token, posts THIRD_LOGIN_SUCCESS and calls bind with that provider's
     * code, so the repository bind starts 1500 ms later.
     */
    private OverSeasLoginUtil.OnLoginResult mOnLoginResult = new OverSeasLoginUtil.OnLoginResult() {
        @Override
        public void loginFail(String errorInfo) {
            // BIND_FAILURE is posted only when an SDK callback was supplied, but the view is
            // finished either way.
            if (mMtsdkCallback != null) {
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_FAILURE, errorInfo));
            }
            mThirdLoginVIew.onFinish();
        }

        @Override
        public void googleLoginSuccess(ThirdLoginBean bean) {
            MTCache.getInstance().mtUserInfo.setThirdToken(bean.userToken);
            EventBus.getInstance().post(new EventStatus(EventStatus.THIRD_LOGIN_SUCCESS));
            bind(1);
        }

        @Override
        public void twitterLoginSuccess(ThirdLoginBean bean) {
            MTCache.getInstance().mtUserInfo.setThirdToken(bean.userToken);
            EventBus.getInstance().post(new EventStatus(EventStatus.THIRD_LOGIN_SUCCESS));
            bind(2);
        }

        @Override
        public void facebookLoginSuccess(ThirdLoginBean bean) {
            MTCache.getInstance().mtUserInfo.setThirdToken(bean.userToken);
            EventBus.getInstance().post(new EventStatus(EventStatus.THIRD_LOGIN_SUCCESS));
            bind(3);
        }
    };

    @Override
    public void bindEmail(String email, String code) {
        final CallBack<NetResponseBean> callBack = new CallBack<NetResponseBean>() {
            @Override
            public void onSuccess(NetResponseBean data) {
                // The email flag becomes 1 on bind and 0 on unbind. Email changes post their
                // result but do not finish the view.
                MTCache.getInstance().mtUserInfo.setEmail(1);
                AdjustUtils.event(AdjustUtils.BIND_EMAIL_SUCCESS);
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_SUCCESS));
            }

            @Override
            public void onFail(String errorInfo) {
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_FAILURE, errorInfo));
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.BIND_FAILURE, ResUtil.getStringToString("net_error")));
            }
        };
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The captured email and code are sent unchanged once the delay ends.
                mBindAccRepository.bindEmail(email, code, callBack);
            }
        }, 1500);
    }

    @Override
    public void unBindEmail(String email, String code) {
        final CallBack<NetResponseBean> callBack = new CallBack<NetResponseBean>() {
            @Override
            public void onSuccess(NetResponseBean data) {
                MTCache.getInstance().mtUserInfo.setEmail(0);
                AdjustUtils.event(AdjustUtils.UNBIND_EMAIL_SUCCESS);
                EventBus.getInstance().post(new EventStatus(EventStatus.UNBIND_SUCCESS));
            }

            @Override
            public void onFail(String errorInfo) {
                EventBus.getInstance().post(new EventStatus(EventStatus.UNBIND_FAILURE, errorInfo));
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.UNBIND_FAILURE, ResUtil.getStringToString("net_error")));
            }
        };
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBindAccRepository.unBindEmail(email, code, callBack);
            }
        }, 1500);

    }

    @Override
    public void getBindEmailCode(String email) {
        // Only failures are posted, as CODE_FAILURE; a successful code request posts nothing and
        // is sent without the delay.
        CallBack<NetResponseBean> callBack = new CallBack<NetResponseBean>() {
            @Override
            public void onSuccess(NetResponseBean data) {
            }

            @Override
            public void onFail(String errorInfo) {
                EventBus.getInstance().post(new EventStatus(EventStatus.CODE_FAILURE, errorInfo));
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.CODE_FAILURE, ResUtil.getStringToString("net_error")));
            }
        };
        mBindAccRepository.getBindCode(email, callBack);
    }

    @Override
    public void getUnBindEmailCode(String email) {
        CallBack<NetResponseBean> callBack = new CallBack<NetResponseBean>() {
            @Override
            public void onSuccess(NetResponseBean data) {
            }

            @Override
            public void onFail(String errorInfo) {
                EventBus.getInstance().post(new EventStatus(EventStatus.CODE_FAILURE, errorInfo));
            }

            @Override
            public void onConnectFail() {
                EventBus.getInstance().post(new EventStatus(EventStatus.CODE_FAILURE, ResUtil.getStringToString("net_error")));
            }
        };
        // Mirrors getBindEmailCode but asks the repository for the unbind code.
        mBindAccRepository.getUnBindCode(email, callBack);
    }
}
