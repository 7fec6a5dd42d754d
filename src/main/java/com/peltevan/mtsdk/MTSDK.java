/*
 * Public entry point of an Android game SDK that lets the host app initialise, log in through
 * several providers, bind accounts, pay, log out and open customer service. A single lazily
 * created instance builds presenters, repositories and request objects on first use and keeps
 * shared state such as isInit, isLogin, isLogining, isPaying and isBinding in the MTCache
 * singleton. Most flows start NoInterfacePassportActivity with an action string, and results come
 * back asynchronously as EventStatus events to onEventUI, which clears those flags and calls the
 * host callbacks. init must succeed before login, and login must succeed before pay, bind or
 * getting an inherit code.
 */
package com.peltevan.mtsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.facebook.AccessToken;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.peltevan.domian.repository.net.passport.InitDataRequest;
import com.peltevan.domian.repository.net.passport.LoginRequestService;
import com.peltevan.domian.repository.passport.InitRepository;
import com.peltevan.domian.repository.passport.LoginRepository;
import com.peltevan.domian.repository.passport.impl.InitRepositoryImpl;
import com.peltevan.domian.repository.passport.impl.LoginRepositoryImpl;
import com.peltevan.mtsdk.core.interfaces.MTSDKBindCallback;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.prepare.init.InitPrepare;
import com.peltevan.prepare.init.InitPrepareImpl;
import com.peltevan.presenter.IPassportPresenterCreater;
import com.peltevan.presenter.config.HttpContants;
import com.peltevan.presenter.model.user.UserInfo;
import com.peltevan.presenter.passport.SDKInitPresenter;
import com.peltevan.presenter.passport.ThirdLoginPresenter;
import com.peltevan.presenter.passport.impl.SDKInitPresenterImpl;
import com.peltevan.presenter.statistics.SkillStatisticsManager;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.passport.InitRequestImpl;
import com.peltevan.storage.passport.LoginRequestImpl;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.actlifelistener.ActLifeListener;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.IPassportViewCreater;
import com.peltevan.view.passport.InitView;

import mtp.morningtec.com.overseas.AdjustLifecycleCallbacks;
import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.morningtec.com.overseas.presenter.PassportPresenterCreaterImpl;
import mtp.morningtec.com.overseas.presenter.passport.impl.OverSeasLoginPresenterImpl;
import mtp.morningtec.com.overseas.presenter.util.GooglePayUtil;
import mtp.peltevan.com.overseas.presenter.util.altenor.AlteNorUtil;
import mtp.peltevan.com.overseas.storge.OverSeasCache;
import mtp.peltevan.com.overseas.view.NoInterfacePassportActivity;
import mtp.peltevan.com.overseas.view.PassportViewCreaterImpl;

/**
 * <p>
 * SDK接口类 由开发人员调用来完成 登录、支付等相关功能
 * </p>
 */
public class MTSDK {

    /**
     * Marked volatile so the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile MTSDK mInstance;
    /**
     * The init fields from here to initView are built together once, on the first init call, and
     * then reused on later init attempts.
     */
    private InitDataRequest initDataRequest;
    private InitRepository initRepository;
    private SDKInitPresenter mInitImpl;
    private InitPrepare initPrepare;
    /**
     * Shared by autoLogin, guestLogin, getInheritCode and inheriLogin; whichever runs first
     * creates it, and it keeps the MTCache callback that existed at that moment.
     */
    private ThirdLoginPresenter mThirdLoginPresenter;    //第三方登录接口中介
    private IPassportViewCreater mIPassportViewCreater;   //ui界面创建工厂接口
    private IPassportPresenterCreater mIPassportPresenterCreater;    //中介工厂接口
    private InitView initView;

    private LoginRequestService mLoginRequest;
    private LoginRepository mLoginRepository;

    /**
     * The activity from the latest accepted init call, used later when a login success records the
     * location.
     */
    private Activity mActivity;

    private MTSDK() {
        // The view factory is stored in MTCache as well, so creating the instance also publishes
        // that factory to the rest of the SDK.
        initViewCreater();
    }


    /**
     * 获取 MTSDK实例
     *
     * @return MTSDK
     */
    public static MTSDK getInstance() {
        // The first null check skips locking once the instance exists; the second, made under the
        // class lock, stops two threads from each creating an instance.
        if (mInstance == null) {
            synchronized (MTSDK.class) {
                if (mInstance == null) {
                    mInstance = new MTSDK();
                    // Registration happens only once, when the instance is created, and is what
                    // lets onEventUI receive EventStatus events.
                    EventBus.getInstance().register(mInstance);
                }
            }
        }
        return mInstance;
    }

    /**
     * Passed to InitPrepareImpl on the first init that builds the presenters, so it is the hook
     * through which host activity lifecycle calls reach the SDK.
     */
    private ActLifeListener listener = new ActLifeListener() {
        @Override
        public void onCreate(Bundle savedInstanceState) {

        }

        @Override
        public void onStart() {

        }

        @Override
        public void onResume() {
            // Play-time tracking runs only for a logged-in user with cached user info; resuming
            // records play as started.
            if (MTCache.getInstance().mtUserInfo != null && MTCache.getInstance().isLogin) {
                SkillStatisticsManager.getInstance().savePlayGame(true);
            }
        }

        @Override
        public void onPause() {
            // Pausing records play as stopped, under the same logged-in condition as onResume.
            if (MTCache.getInstance().mtUserInfo != null && MTCache.getInstance().isLogin) {
                SkillStatisticsManager.getInstance().savePlayGame(false);
            }
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onDestroy() {
            // clear ends the process, so the assignment after it matters only if the process
            // survives that call.
            MTSDK.this.clear();
            mInstance = null;
        }
    };


    /**
     * 设置activity生命周期监听
     *
     * @param listener
     */
    public void setActLifeListener(ActLifeListener listener) {
        // Only a listener set before the first init that builds the presenters reaches
        // InitPrepareImpl, because that object gets the field's value once, when it is
        // constructed.
        this.listener = listener;
    }

    /**
     * 初始化SDK，使用前调用
     *
     * @param activity
     * @param setting
     * @param callback
     */
    public void init(Activity activity, MtSetting setting, MTSDKCallback callback) {
        // After a successful init this whole method does nothing; it runs again only while MTCache
        // reports the SDK as not initialised, which allows a retry after a failure.
        if (mInitImpl == null || !MTCache.getInstance().isInit) {
            mActivity = activity;
            SPUtil.getInstance().init(activity);
            //创建初始化准备和接口
            if (initPrepare == null) {
                HttpContants.initDebuged(activity);
                initPrepare = new InitPrepareImpl(activity, listener, setting);
                initView = mIPassportViewCreater.createInitView(activity);
                initDataRequest = new InitRequestImpl();
                initRepository = new InitRepositoryImpl(initDataRequest);
                mInitImpl = new SDKInitPresenterImpl(initPrepare, initView, callback, initRepository);
            }
            LogUtil.log("start init");
            // The result arrives later as INIT_SUCCESS or INIT_FAILURE in onEventUI, not as a
            // return value.
            mInitImpl.init();
            //创建订单凭证
            GooglePayUtil.getInstance().onCreate(activity);
            //申请相应权限
            SkillStatisticsManager.getInstance().initPermissionApply(activity);
        }
    }

    /**
     * SDK绑定监听设置
     * @param callback
     */
    public void initBind(MTSDKBindCallback callback){
        // Optional: onEventUI checks this callback for null before each bind result, so binds
        // still work without it, but their results go unreported.
        MTCache.getInstance().mMTSDKBindCallback = callback;
    }

    /**
     * Google登录入口
     *
     * @param activity
     */
    public void googleLogin(Activity activity) {
        // A false loginCheck only logs a message; the host callback is not called, so a rejected
        // call stays silent to the host.
        if (loginCheck(activity)) {
            LogUtil.log("start google login");
            int type = OverSeasCache.getInstance().getLastLoginType();
            // When the stored last login type equals this method's value, the call goes to
            // autoLogin instead of the provider screen; since isLogining is still false at this
            // point, autoLogin's own loginCheck passes again.
            if (type == 1) {//自动登录
                autoLogin(activity);
            } else if (!OverSeasCache.getInstance().showView) { //插屏时不调用
                // Set before the activity starts so that a second login call made in the meantime
                // fails loginCheck as a repeat.
                MTCache.getInstance().isLogining = true;
                noInterfaceLogin(activity, "INTENT_ACTION_GOOGLE_LOGIN");
            }
        }
    }

    /**
     * Twitter登录入口
     */
    public void twitterLogin(Activity activity) {
        if (loginCheck(activity)) {
            LogUtil.log("start twitter login");
            int type = OverSeasCache.getInstance().getLastLoginType();
            // Same routing as googleLogin, with 2 as the stored type that leads to autoLogin.
            if (type == 2) {//自动登录
                autoLogin(activity);
            } else if (!OverSeasCache.getInstance().showView) { //插屏时不调用
                MTCache.getInstance().isLogining = true;
                noInterfaceLogin(activity, "INTENT_ACTION_TWITTER_LOGIN");
            }
        }
    }

    /**
     * Facebook登录入口
     */
    public void facebookLogin(Activity activity) {
        if (loginCheck(activity)) {
            LogUtil.log("start facebook login");
            int type = OverSeasCache.getInstance().getLastLoginType();
            // Same routing as googleLogin, with 3 as the stored type that leads to autoLogin.
            if (type == 3) {//自动登录
                autoLogin(activity);
            } else if (!OverSeasCache.getInstance().showView) { //插屏时不调用
                MTCache.getInstance().isLogining = true;
                noInterfaceLogin(activity, "INTENT_ACTION_FACEBOOK_LOGIN");
            }
        }
    }

    /**
     * 自动登录入口
     *
     * @param activity
     */
    public void autoLogin(Activity activity) {
        if (loginCheck(activity)) {
            MTCache.getInstance().isLogining = true;
            // Built lazily with null view and fourth arguments; the same creation block appears in
            // each of the four presenter-based methods, so a change to how the presenter is built
            // must be made in all four.
            if (mThirdLoginPresenter == null) {
                mLoginRequest = new LoginRequestImpl();
                mLoginRepository = new LoginRepositoryImpl(mLoginRequest);
                mThirdLoginPresenter = new OverSeasLoginPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                        mLoginRepository, null);
            }
            // Runs without launching an activity; the result still comes back through onEventUI as
            // LOGIN_SUCCESS or AUTO_LOGIN_FAILURE.
            mThirdLoginPresenter.autoLogin();
        }
    }

    /**
     * 游客登录
     *
     * @param activity
     */
    public void guestLogin(Activity activity) {
        if (loginCheck(activity)) {
            LogUtil.log("start guest login");
            MTCache.getInstance().isLogining = true;
            if (mThirdLoginPresenter == null) {
                mLoginRequest = new LoginRequestImpl();
                mLoginRepository = new LoginRepositoryImpl(mLoginRequest);
                mThirdLoginPresenter = new OverSeasLoginPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                        mLoginRepository, null);
            }
            mThirdLoginPresenter.guestLogin();
        }
    }

    /**
     * 获取继承码
     */
    public void getInheritCode(Activity activity) {
        // Unlike the login methods, this needs an existing login and does not set isLogining, so
        // it can be called repeatedly while logged in.
        if (getInheritCheck(activity)) {
            LogUtil.log("get inherit");
            if (mThirdLoginPresenter == null) {
                mLoginRequest = new LoginRequestImpl();
                mLoginRepository = new LoginRepositoryImpl(mLoginRequest);
                mThirdLoginPresenter = new OverSeasLoginPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                        mLoginRepository, null);
            }
            // Reported through onEventUI as INHERIT_GET_SUCCESS or INHERIT_GET_FAILURE, which call
            // onInheritCode.
            mThirdLoginPresenter.getInheritCode();
        }
    }

    /**
     * 继承码登录
     * @param activity
     * @param code
     */
    public void inheriLogin(Activity activity, String code) {
        if (loginCheck(activity)) {
            LogUtil.log("start inherit login");
            MTCache.getInstance().isLogining = true;
            if (mThirdLoginPresenter == null) {
                mLoginRequest = new LoginRequestImpl();
                mLoginRepository = new LoginRepositoryImpl(mLoginRequest);
                mThirdLoginPresenter = new OverSeasLoginPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                        mLoginRepository, null);
            }
            // The code is passed through unchecked; a null or empty value goes straight to the
            // presenter.
            mThirdLoginPresenter.inheritLogin(code);
        }
    }

    /**
     * 初始化代客
     *
     * @param application
     */
    public void initTalk(Application application) {
        // Works on the Application rather than an Activity, so it is meant to run at app start,
        // independently of init.
        AlteNorUtil.applicationInit(application);
        // Falls back to sandbox when the manifest has no running_mode meta-data.
        String modle = "sandbox";
        try {
            ApplicationInfo appInfo = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(),
                            PackageManager.GET_META_DATA);
            // When the manifest has no meta-data at all, metaData is null, the call throws, and
            // the catch below keeps the sandbox default.
            modle = appInfo.metaData.getString("running_mode", modle);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("请在AndroidManifest配置<meta-data>");
        }
        // ResUtil must be initialised before the next line, which resolves the adjust_token string
        // resource through it.
        ResUtil.init(application.getApplicationContext());
        String token =  application.getResources().getString(ResUtil.getString("adjust_token"));
        // The running mode string is passed to Adjust as its environment, so the manifest value
        // decides where Adjust sends its events.
        AdjustConfig config = new AdjustConfig(application, token, modle);
        // Only the exact values sandbox and production change settings; any other value leaves
        // LogUtil.isDebug and the Adjust log level as they were.
        if (modle.equals("sandbox")) {
            LogUtil.isDebug = true;
            config.setLogLevel(LogLevel.VERBOSE);
        } else if (modle.equals("production")) {
            LogUtil.isDebug = false;
            config.setLogLevel(LogLevel.SUPRESS);
        }
        Adjust.onCreate(config);
        // Registers callbacks on every activity of the app so Adjust can follow the app's activity
        // lifecycle.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }

    /**
     * 打开代客
     *
     * @param activity
     */
    public void startTalk(Activity activity) {
        LogUtil.log("Enter the customer service");
        AlteNorUtil.startFAQ(activity);
    }

    /**
     * 无界面登录
     *
     * @param activity
     * @param action   传递的action
     */
    private void noInterfaceLogin(Activity activity, String action) {
        // Every caller in this class uses this two-argument form, so no data extra is added.
        noInterfaceLogin(activity, action, null);
    }

    /**
     * 无界面登录 附带参数传递
     *
     * @param activity
     * @param action   传递的action
     * @param extre    附带参数
     */
    private void noInterfaceLogin(Activity activity, String action, String extre) {
        Intent intent = new Intent(activity, NoInterfacePassportActivity.class);
        intent.setAction(action);
        // The data extra is added only when a value is given, so the receiving activity must
        // handle its absence.
        if (extre != null) {
            intent.putExtra("data", extre);
        }
        // Called on the caller's thread, unlike pay, which posts startActivity to the UI thread.
        activity.startActivity(intent);
    }

    //初始化ui创建工厂方法
    private void initViewCreater() {
        mIPassportViewCreater = new PassportViewCreaterImpl();
        mIPassportPresenterCreater = new PassportPresenterCreaterImpl();
        MTCache.getInstance().iPassportViewCreater = mIPassportViewCreater;
    }

    public void onCreate(Activity activity) {
    }

    /**
     * 使用户登出
     *
     * @param activity
     */
    public void logout(Activity activity) {
        LogUtil.logout(activity);
        // Needs only isInit, not mInitImpl, and works whether or not a user is logged in.
        if (!MTCache.getInstance().isInit) {
            LogUtil.log(ResUtil.getStringToString("logout_error_no_init"));
        } else {
            LogUtil.log("logout");
            // These MtConfig flags are cleared at once on the calling thread, before the UI-thread
            // work below runs.
            MtConfig.isLogin = false;
            MtConfig.isLogining = false;
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Facebook is logged out only when both a current profile and an access token
                    // exist, so users of other providers skip this step.
                    if (Profile.getCurrentProfile() != null && AccessToken
                            .getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                    }
                    // MTCache.logout runs on the UI thread after any Facebook logout; the host
                    // learns of the result through the LOGOUT event in onEventUI.
                    MTCache.getInstance().logout(activity);
                }
            });
        }
    }

    /**
     * 支付接口 调用该方法让用户进行支付
     *
     * @param info {@link com.peltevan.mtsdk.model.MtPayInfo}
     */
    public void pay(Activity activity, MtPayInfo info) {
        if (payCheck(activity, info)) {
            LogUtil.log("start pay->" + info.toString());
            AdjustUtils.event(AdjustUtils.PAYMENT_START);
            // Price and currency are kept in MTCache because the PAY_SUCCESS handler later reads
            // them to report revenue to Adjust.
            MTCache.getInstance().price = info.getPrice();
            MTCache.getInstance().currency = info.getCurrency();
            // Saved pay info is removed on each of success, cancel and failure in onEventUI.
            GooglePayUtil.getInstance().savePayInfo(info);
            // Blocks a second pay call through payCheck until one of the three pay results clears
            // it.
            MTCache.getInstance().isPaying = true;
            Bundle bundle = new Bundle();
            // putSerializable accepts MtPayInfo here, so it is Serializable and travels inside the
            // Intent as a Bundle under the payInfo extra.
            bundle.putSerializable("info", info);
            final Intent intent = new Intent(activity, NoInterfacePassportActivity.class);
            intent.setAction("INTENT_ACTION_PAY_PRODUCT");
            intent.putExtra("payInfo", bundle);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 获取用户唯一ID。
     *
     * @return 字符串类型ID
     */
    public String getUid() {
        // Returns null rather than throwing when no user info is cached, because the exception
        // from the null receiver is caught and printed.
        String uid = null;
        try {
            uid = MTCache.getInstance().mtUserInfo.getUid();
        } catch (Exception e) {
            HandleException.printException(e);
        }
        return uid;
    }

    /**
     * 更改语言
     *
     * @param language
     */
    public void changeLanguage(Activity activity, String language) {
        LogUtil.log("change language");
        final Intent intent = new Intent(activity, NoInterfacePassportActivity.class);
        // The language is appended straight to the action, so language "en" gives the action
        // INTENT_ACTION_CHANGE_LANGUAGEen; no init or login check is made.
        intent.setAction("INTENT_ACTION_CHANGE_LANGUAGE" + language);
        activity.startActivity(intent);
    }

    /**
     * 用户绑定 Facebook
     *
     * @param activity
     */
    public void bindFacebook(Activity activity) {
        if (bindCheck(activity)) {
            LogUtil.log("start bind facebook");
            AdjustUtils.event(AdjustUtils.BIND_START);
            // Set before the activity starts so a repeated bind call fails bindCheck; BIND_SUCCESS
            // or BIND_FAILURE clears it.
            MTCache.getInstance().isBinding = true;
            noInterfaceLogin(activity, "INTENT_ACTION_FACEBOOK_BIND");
        }
    }

    /**
     * 用户绑定 Google
     *
     * @param activity
     */
    public void bindGoogle(Activity activity) {
        if (bindCheck(activity)) {
            LogUtil.log("start bind google");
            AdjustUtils.event(AdjustUtils.BIND_START);
            // Same flow as bindFacebook with the Google bind action.
            MTCache.getInstance().isBinding = true;
            noInterfaceLogin(activity, "INTENT_ACTION_GOOGLE_BIND");
        }
    }

    /**
     * 用户绑定 Twitter
     *
     * @param activity
     */
    public void bindTwitter(Activity activity) {
        if (bindCheck(activity)) {
            LogUtil.log("start bind twitter");
            AdjustUtils.event(AdjustUtils.BIND_START);
            // Same flow as bindFacebook with the Twitter bind action.
            MTCache.getInstance().isBinding = true;
            noInterfaceLogin(activity, "INTENT_ACTION_TWITTER_BIND");
        }
    }

    /**
     * 返回用户第三方登陆信息
     * @return
     */
    public UserInfo getUserInfo() {
        UserInfo userInfo = null;
        // Returns null when not logged in; when logged in, mtUserInfo is dereferenced without a
        // null check.
        if (MTCache.getInstance().isLogin) {
            // Any nonzero provider value counts as bound: 0 gives false, while 1 or 2 both give
            // true.
            boolean google = (MTCache.getInstance().mtUserInfo.getGoogle() == 0) ? false : true;
            boolean facebook = (MTCache.getInstance().mtUserInfo.getFacebook() == 0) ? false : true;
            boolean twitter = (MTCache.getInstance().mtUserInfo.getTwitter() == 0) ? false : true;
            userInfo = new UserInfo(google, facebook, twitter);
            LogUtil.log("userInfo->" + userInfo.toString());
        }
        return userInfo;
    }

    /**
     * 查询Google Play内未消费商品
     */
    public void queryInventory(GooglePayUtil.QueryCallBack callBack) {
        // Without init and login nothing happens and the callback is never called.
        if (MTCache.getInstance().isInit && MTCache.getInstance().isLogin) {
            GooglePayUtil.getInstance().queryInventory(callBack);
        }
    }

    /**
     * EventBus回调事件
     *
     * @param eventStatus 回调的状态 {@link EventStatus}
     */
    public void onEventUI(EventStatus eventStatus) {
        // Status codes map to callbacks. Codes 3, 12, 13, 14 and any others fall through and
        // are ignored.
        switch (eventStatus.getEventStatus()) {
            case EventStatus.INIT_SUCCESS:
                // mMTSDKCallback is called here and below without a null check, unlike
                // mMTSDKBindCallback.
                MTCache.getInstance().mMTSDKCallback.onInit(MTSDKCallback.INIT_SUCCESS, null);
                AdjustUtils.event(AdjustUtils.INITIALIZATION);
                break;
            case EventStatus.INIT_FAILURE:
                LogUtil.log("initError->" + eventStatus.getError());
                MTCache.getInstance().mMTSDKCallback
                        .onInit(MTSDKCallback.INIT_FAILURE, eventStatus.getError());
                break;
            case EventStatus.LOGIN_SUCCESS:
                MTCache.getInstance().isLogining = false;
                // Login flags change before the host callback so that calls made from inside
                // onLogin already see the user as logged in.
                MTCache.getInstance().isLogin = true;
                MTCache.getInstance().mMTSDKCallback
                        .onLogin(MTSDKCallback.LOGIN_SUCCESS, eventStatus.getLk(), null);
                // mActivity is the activity from the latest accepted init call, not the one that
                // started the login.
                SkillStatisticsManager.getInstance().saveLocation(mActivity);
                break;
            // Both failure kinds are handled the same way and report LOGIN_FAILURE to the host.
            case EventStatus.AUTO_LOGIN_FAILURE:
            case EventStatus.LOGIN_FAILURE:
                LogUtil.log("loginError->" + eventStatus.getError());
                MTCache.getInstance().isLogining = false;
                MTCache.getInstance().isLogin = false;
                MTCache.getInstance().mMTSDKCallback
                        .onLogin(MTSDKCallback.LOGIN_FAILURE, null, eventStatus.getError());
                break;
            case EventStatus.LOGOUT:
                MTCache.getInstance().mMTSDKCallback.onLogout();
                // Storing -1 makes the next provider login miss the 1, 2 and 3 checks, so it opens
                // the provider login instead of resuming automatically.
                OverSeasCache.getInstance().saveLastLoginType(-1);
                AdjustUtils.event(AdjustUtils.LOGOUT);
                break;
            case EventStatus.BIND_SUCCESS:
                MTCache.getInstance().isBinding = false;
                if(MTCache.getInstance().mMTSDKBindCallback != null) {
                    MTCache.getInstance().mMTSDKBindCallback.onBind(MTSDKBindCallback.BIND_SUCCESS, null);
                }
                break;
            case EventStatus.BIND_FAILURE:
                LogUtil.log("bindError->" + eventStatus.getError());
                MTCache.getInstance().isBinding = false;
                if(MTCache.getInstance().mMTSDKBindCallback != null) {
                    MTCache.getInstance().mMTSDKBindCallback.onBind(MTSDKBindCallback.BIND_FAILURE, eventStatus.getError());
                }
                break;
            case EventStatus.PAY_SUCCESS:
                LogUtil.log("payResult->" + eventStatus.getOrderInfo().toString());
                MTCache.getInstance().isPaying = false;
                // Uses the price and currency saved in pay(); the order id from the result is
                // passed along with them.
                AdjustUtils
                        .eventRevenue(MTCache.getInstance().price, MTCache.getInstance().currency,
                                eventStatus.getOrderInfo().orderid);
                MTCache.getInstance().mMTSDKCallback
                        .onBuy(MTSDKCallback.PAY_SUCCESS, eventStatus.getOrderInfo(), null);
                // Removed after the host callback, on success as on cancel and failure, so saved
                // pay info never outlives a finished payment.
                GooglePayUtil.getInstance().removePayInfo();
                break;
            case EventStatus.PAY_CANCEL:
                LogUtil.log("payCancel->cancel");
                MTCache.getInstance().isPaying = false;
                // PAY_CANCEL (-2) marks a user cancel, as distinct from PAY_FAILURE (-1) for an
                // error.
                MTCache.getInstance().mMTSDKCallback.onBuy(MTSDKCallback.PAY_CANCEL, null, null);
                GooglePayUtil.getInstance().removePayInfo();
                break;
            case EventStatus.PAY_FAILURE:
                LogUtil.log("payError->" + eventStatus.getError());
                MTCache.getInstance().isPaying = false;
                MTCache.getInstance().mMTSDKCallback.onBuy(MTSDKCallback.PAY_FAILURE, null, eventStatus.getError());
                GooglePayUtil.getInstance().removePayInfo();
                break;
            case EventStatus.INHERIT_GET_SUCCESS:
                LogUtil.log("getInheritResult->" + eventStatus.getInheritCode());
                // The inherit code goes to the host as the second argument, with a null error.
                MTCache.getInstance().mMTSDKCallback.onInheritCode(MTSDKCallback.INHERIT_GET_SUCCESS,eventStatus.getInheritCode(),null);
                AdjustUtils.event(AdjustUtils.GET_INHERIT_CODE_SUCCESS);
                break;
            case EventStatus.INHERIT_GET_FAILURE:
                LogUtil.log("getInheritError->" + eventStatus.getError());
                MTCache.getInstance().mMTSDKCallback.onInheritCode(MTSDKCallback.INHERIT_GET_FAILURE,null,eventStatus.getError());
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in order, so an uninitialised SDK is reported before a repeat login; for example
     * isInit true with isLogin true logs login_error_repetition and returns false.
     */
    private boolean loginCheck(Activity activity) {
        boolean reLogin = false;
        if (mInitImpl == null || !MTCache.getInstance().isInit) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "login_error_no_init")));
        } else if (MTCache.getInstance().isLogin || MTCache.getInstance().isLogining) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "login_error_repetition")));
        } else {
            reLogin = true;
        }
        return reLogin;
    }

    private boolean getInheritCheck(Activity activity) {
        boolean reGet = false;
        if (mInitImpl == null || !MTCache.getInstance().isInit) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "login_error_no_init")));
        } else if (!MTCache.getInstance().isLogin || MTCache.getInstance().isLogining) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "get_inherit_code_error_login_cause")));
        } else {
            reGet = true;
        }
        return reGet;
    }

    private boolean payCheck(Activity activity, MtPayInfo info) {
        boolean rePay = false;
        // Unlike the other checks, this one looks only at isInit and not at mInitImpl.
        if (!MTCache.getInstance().isInit) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "pay_error_no_init")));
        } else if (!MTCache.getInstance().isLogin || MTCache.getInstance().isLogining) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "pay_error_login_cause")));
        } else if (info == null) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "pay_error_lack_params")));
        } else if (MTCache.getInstance().isPaying) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "pay_error_repetition")));
        } else {
            rePay = true;
        }
        return rePay;
    }

    /**
     * Binding needs a finished login and no bind already in progress, checked in that order.
     */
    private boolean bindCheck(Activity activity) {
        boolean reBind = false;
        if (mInitImpl == null || !MTCache.getInstance().isInit) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "bind_error_no_init")));
        } else if (!MTCache.getInstance().isLogin || MTCache.getInstance().isLogining) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "bind_error_login_cause")));
        } else if (MTCache.getInstance().isBinding) {
            LogUtil.log(activity.getString(ResUtil.getString(activity, "bind_error_repetition")));
        } else {
            reBind = true;
        }
        return reBind;
    }
    public void clear(){
        // The pay helper is torn down and the instance unregistered before the process is killed,
        // since nothing runs after killProcess.
        GooglePayUtil.getInstance().onDestroy();
        EventBus.getInstance().unregister(mInstance);
        Process.killProcess(Process.myPid());
    }

}
