/*
 * Carries the login, logout, support and account-binding calls that the GLPSDK facade and its
 * screens use, mostly by forwarding to MTSDK. Auto, guest and inherit login first pass loginCheck,
 * which requires init and no login done or in progress, and then show a loading indicator.
 * GLPSDK.onEventUI hides that indicator when the result event arrives. The email bind, unbind and
 * code calls share one presenter, built lazily on first use and reused afterwards. clear, called
 * from GLPSDK's destroy handling, clears MTSDK and drops this singleton, so a later instance
 * rebuilds the presenter.
 */
package com.peltevan.overseas_page;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.peltevan.domian.repository.net.bind.BindRequest;
import com.peltevan.domian.repository.passport.BindAccRepository;
import com.peltevan.domian.repository.passport.impl.BindAccRepositoryImpl;
import com.peltevan.mtsdk.MTSDK;
import com.peltevan.overseas_page.utils.LoadingUtil;
import com.peltevan.overseas_page.utils.SDKFloatingWindowUtil;
import com.peltevan.presenter.bind.BindAccPresenter;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.bind.BindRequestImpl;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.morningtec.com.overseas.presenter.passport.impl.OverSeasBindPresenterImpl;

public class NGLPSDK {

    /**
     * Set back to null by clear, so after the host activity is destroyed getInstance returns a new
     * object with no bind presenter.
     */
    private static NGLPSDK mInstance = null;
    //绑定账号控制层
    private BindAccPresenter mBindAccPresenter;
    /**
     * The three bind fields are created together on the first bind-related call. The request feeds
     * the repository, which feeds the presenter, and they are kept until the instance is
     * discarded.
     */
    private BindRequest mBindRequest;
    //绑定账号数据层
    private BindAccRepository mBindAccRepository;

    /**
     * 单例模式，返回SDK唯一实例
     * @return SDK唯一实例
     */
    public static NGLPSDK getInstance() {
        // Double-checked creation; unlike GLPSDK, nothing is registered here.
        if (mInstance == null) {
            synchronized (NGLPSDK.class) {
                if (mInstance == null) {
                    mInstance = new NGLPSDK();
                }
            }
        }
        return mInstance;
    }

    private NGLPSDK() {
    }

    /********************************** 登录接口 ***********************************/

    /**
     * Facebook登录
     *
     * @param activity activity对象
     */
    public void facebookLogin(Activity activity) {
        // The social logins forward directly, with no loginCheck and no loading indicator.
        MTSDK.getInstance().facebookLogin(activity);
    }

    /**
     * 谷歌登录
     *
     * @param activity activity对象
     */
    public void googleLogin(Activity activity) {
        MTSDK.getInstance().googleLogin(activity);
    }

    /**
     * 推特登录
     *
     * @param activity activity对象
     */
    public void twitterLogin(Activity activity) {
        MTSDK.getInstance().twitterLogin(activity);
    }

    /**
     * 自动登录
     *
     * @param activity activity对象
     */
    public void autoLogin(Activity activity) {
        // The loading indicator appears only when the check passes, so a refused call leaves the
        // screen unchanged apart from the possible init message.
        if (loginCheck(activity)) {
            LoadingUtil.showLoading(activity);
            MTSDK.getInstance().autoLogin(activity);
        }

    }

    /**
     * 游客登录
     *
     * @param activity activity对象
     */
    public void guestLogin(Activity activity) {
        if (loginCheck(activity)) {
            LoadingUtil.showLoading(activity);
            MTSDK.getInstance().guestLogin(activity);
        }
    }

    /**
     * 继承登录
     *
     * @param activity    activity对象
     * @param inheritCode 登录授权码
     */
    public void inheritLogin(Activity activity, String inheritCode) {
        if (loginCheck(activity)) {
            LoadingUtil.showLoading(activity);
            // The inherit code is passed through unchanged; the core SDK method is named
            // inheriLogin.
            MTSDK.getInstance().inheriLogin(activity, inheritCode);
        }
    }

    /**
     * 获取授权码
     *
     * @param activity activity对象
     */
    public void getInheritCode(Activity activity) {
        // Shows loading without loginCheck, so it runs whatever the init or login flags say.
        LoadingUtil.showLoading(activity);
        MTSDK.getInstance().getInheritCode(activity);
    }

    /**
     * 注销登录
     */
    public void logout(Activity activity) {
        // A failure while hiding the floating window is only logged, so the logout request still
        // reaches MTSDK.
        try {
            SDKFloatingWindowUtil.getInstance().hideFloatWindow();
        } catch (Exception e) {
            HandleException.printException(e);
        }
        MTSDK.getInstance().logout(activity);
    }

    /**
     * 显示Toast
     *
     * @param context 上下文对象
     * @param msg     消息
     */
    public void showMessage(final Context context, final String msg) {
        // A null context shows nothing. Any other context is cast, so it must be an Activity. The
        // toast is posted to the UI thread, so callers on other threads can use this.
        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 开启SDK客服
     *
     * @param activity activity对象
     */
    public void startTalk(Activity activity) {
        // Forwards with no init or login check here.
        MTSDK.getInstance().startTalk(activity);
    }

    /********************************** 绑定账号接口 ***********************************/

    /**
     * 绑定Facebook
     *
     * @param activity
     */
    public void bindFacebook(Activity activity) {
        // Binding the social accounts forwards directly. Only the email and unbind paths below use
        // the local presenter.
        MTSDK.getInstance().bindFacebook(activity);
    }

    public void bindGoogle(Activity activity) {
        MTSDK.getInstance().bindGoogle(activity);
    }

    public void bindTwitter(Activity activity) {
        MTSDK.getInstance().bindTwitter(activity);
    }

    public void bindEmail(Activity activity, String email, String code) {
        //如果绑定账号控制层为空,需初始化
        if (mBindAccPresenter == null) {
            mBindRequest = new BindRequestImpl();
            mBindAccRepository = new BindAccRepositoryImpl(mBindRequest);
            mBindAccPresenter = new OverSeasBindPresenterImpl(
                    MTCache.getInstance().
                            mMTSDKCallback, null, mBindAccRepository, null);
        }
        LogUtil.log("start bind email");
        // A tracking event is sent before the loading indicator and the request, on every attempt.
        AdjustUtils.event("hgepb6");
        LoadingUtil.showLoading(activity);
        mBindAccPresenter.bindEmail(email, code);
    }

    public void unBindEmail(Activity activity, String email, String code) {
        if (mBindAccPresenter == null) {
            mBindRequest = new BindRequestImpl();
            mBindAccRepository = new BindAccRepositoryImpl(mBindRequest);
            mBindAccPresenter = new OverSeasBindPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                    mBindAccRepository, null);
        }
        LogUtil.log("start unbind email");
        AdjustUtils.event("dq9psq");
        LoadingUtil.showLoading(activity);
        // The presenter handles the unbind request; unBindAcc sends the same tracking event as
        // this method.
        mBindAccPresenter.unBindEmail(email, code);
    }

    public void getBindCode(Activity activity, String email) {
        if (mBindAccPresenter == null) {
            mBindRequest = new BindRequestImpl();
            mBindAccRepository = new BindAccRepositoryImpl(mBindRequest);
            mBindAccPresenter = new OverSeasBindPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                    mBindAccRepository, null);
        }
        LogUtil.log("get bind sms code");
        // Code requests only log and forward, showing no loading indicator.
        mBindAccPresenter.getBindEmailCode(email);

    }

    public void getUnBindCode(Activity activity, String email) {
        if (mBindAccPresenter == null) {
            mBindRequest = new BindRequestImpl();
            mBindAccRepository = new BindAccRepositoryImpl(mBindRequest);
            mBindAccPresenter = new OverSeasBindPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                    mBindAccRepository, null);
        }
        LogUtil.log("get unbind sms code");
        mBindAccPresenter.getUnBindEmailCode(email);

    }

    /**
     * 解除绑定
     *
     * @param activity
     * @param unBindType
     */
    public void unBindAcc(Activity activity, int unBindType) {
        if (mBindAccPresenter == null) {
            mBindRequest = new BindRequestImpl();
            mBindAccRepository = new BindAccRepositoryImpl(mBindRequest);
            mBindAccPresenter = new OverSeasBindPresenterImpl(MTCache.getInstance().mMTSDKCallback, null,
                    mBindAccRepository, null);
        }

        LogUtil.log("start unbind->" + unBindType);
        AdjustUtils.event("dq9psq");
        LoadingUtil.showLoading(activity);
        // unBindType is logged and forwarded as given, with no range check here.
        mBindAccPresenter.unBind(unBindType);
    }

    /**
     * 在登录前检查MTSDK是否完成初始化
     * 并判断是否已登录或正在登录
     *
     * @param activity
     * @return
     */
    private boolean loginCheck(Activity activity) {
        boolean ret = false;
        // Three outcomes: not initialized shows the init message and returns false; logged in or
        // logging in returns false silently; otherwise true. Example: with isInit true and
        // isLogining true, a second guest-login tap while one is pending does nothing.
        if (!MTCache.getInstance().isInit) {
            this.showMessage(activity, activity.getString(ResUtil.getString(activity, "mtsdk_message_on_init")));
        } else if (MTCache.getInstance().isLogin || MTCache.getInstance().isLogining) {
        } else {
            ret = true;
        }
        return ret;
    }

    protected void clear() {

        // Clears MTSDK before dropping this instance; the bind presenter goes with the old
        // instance.
        MTSDK.getInstance().clear();
        mInstance = null;
    }

}
