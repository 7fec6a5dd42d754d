/*
 * Carries out the SDK's preparation steps for one Activity, using the ActListener and MtSetting
 * given to the constructor. Several steps pass the activity or its application context to helper
 * singletons and static initialisers. initSDKConfig checks the setting and copies its values into
 * static MtConfig fields. initLanguage rewrites the locale of the activity's resources. The
 * methods share only the constructor's references, the inited flag and the stored permission
 * helper, and no order of calls is enforced in this class.
 */
package com.peltevan.prepare.init;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.presenter.statistics.SkillStatisticsManager;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.CrashHandler;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.SystemUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.actlifelistener.ActListener;
import com.peltevan.utils.actlifelistener.LifeAttchManager;
import com.peltevan.utils.permission.PermissionApply;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sdk初始化前准备
 **/
public class InitPrepareImpl implements InitPrepare {

    /**
     * Guards only initLifeListener, so each instance registers its activity with LifeAttchManager
     * at most once.
     */
    private boolean inited = false;

    private Activity mActivity;

    private PermissionApply permissionApply;

    private ActListener mActListener;

    private MtSetting mMtSetting;

    /**
     * Only stores the references; none of the setup runs until its method is called.
     */
    public InitPrepareImpl(Activity activity, ActListener actListener, MtSetting mtSetting) {
        mActivity = activity;
        mActListener = actListener;
        mMtSetting = mtSetting;
    }

    /**
     * 初始化生命周期监听者
     */
    public void initLifeListener() {
        // Calls after the first do nothing, even when the earlier registration did not succeed.
        if (!inited) {
            inited = true;
            LifeAttchManager.getInstance().ObserveAct(mActivity, mActListener);
        }
    }

    /**
     * 初始化权限获取器
     */
    public void initPermissionGet() {
        permissionApply = new PermissionApply(mActivity); // Apply for permission

    }

    /**
     * 初始化日志上报器
     */
    public void initNodeLog(final MTSDKCallback callback) {
        LogUtil.logInitUse(mActivity, mMtSetting, callback);
    }

    /**
     * 初始化崩溃捕获器
     */
    public void initCrashCatch() {
        CrashHandler crashHandler = CrashHandler.getInstance();
        // Passes the application context rather than the activity.
        crashHandler.init(mActivity.getApplicationContext());
    }

    /**
     * 初始化资源读取器
     */
    public void initResourceGetter() {
        ResUtil.init(mActivity);
        MTCache.getInstance().init(mActivity);
        // 加载分辩率
        SystemUtil.getMetrics(mActivity);
    }


    /**
     * 初始化SDK配置
     */
    public void initSDKConfig(final MTSDKCallback callback) throws Exception {
        // Recorded before the parameter check, so the orientation is set even when the check below
        // throws.
        MtConfig.screenDirection = mActivity.getResources().getConfiguration().orientation; //屏幕方向变量。
        // A null or empty app id, app key or game version throws here, before the callback is
        // cached or any other MtConfig field is written.
        if (TextUtils.isEmpty(mMtSetting.getAppId()) || TextUtils.isEmpty(mMtSetting.getAppKey()) || TextUtils.isEmpty(mMtSetting.getGameVersion())) {
            throw new Exception("缺少参数");
        }
        MTCache.getInstance().mMTSDKCallback = callback;
        // The channel starts empty, so the config file is read on every call.
        String channel = "";
        if (TextUtils.isEmpty(channel)) {
            channel = getDistributionKey(mActivity);
        }

        if (!TextUtils.isEmpty(channel)) {
            MtConfig.mtAppChannel = channel;
        }
        // From here on the setting's values overwrite MtConfig. In the channel line below, any
        // non-null channel in the setting wins, even an empty one. If the setting's channel is
        // null and the file gives "abc", the result is "abc". If both are missing, the default
        // literal is used.
        MtConfig.mtAppId = mMtSetting.getAppId();
        MtConfig.mtAppKey = mMtSetting.getAppKey();
        // A null channel in the setting falls back to the config file's, else "gulusdk_android".
        MtConfig.mtAppChannel = mMtSetting.getAppChannel() == null ? (TextUtils.isEmpty(channel) ? "gulusdk_android" : channel) : mMtSetting.getAppChannel();
        MtConfig.gameVersion = mMtSetting.getGameVersion();
        MtConfig.isShowUserCenterPay = mMtSetting.isShowPay();
        // fromSite holds the same value as the app id.
        MtConfig.fromSite = mMtSetting.getAppId();

        // Without WeChat parameters the three wx fields keep whatever values they already had.
        if (mMtSetting.getWxParamInfo() != null) {
            MtConfig.wxAppId = mMtSetting.getWxParamInfo().getWxAppId();
            MtConfig.wxPayAppKey = mMtSetting.getWxParamInfo().getWxPayAppKey();
            MtConfig.wxPayPartnerId = mMtSetting.getWxParamInfo().getWxPayPartnerId();
        }
    }

    /**
     * 安装G
     */
    public void installG() {
        // Sets the G flag before the phone information is saved.
        checkGFile();
        SkillStatisticsManager.getInstance().savePhoneInfo();
    }

    /**
     * 检测是否含有G文件
     */
    private void checkGFile() {
        try {
            // Looks for an exact, case-sensitive name match in the asset listing.
            String[] fsList = mActivity.getAssets().list("");

            for (String file : fsList) {
                if (file.equals("Gquan.apk")) {
                    // Only ever set to true here; it is never reset to false.
                    MtConfig.VersionContainsG = true;
                    return;
                }
            }
        } catch (Exception e) {
            // On a listing failure the flag is left unchanged.
            HandleException.printException(e);
        }
    }


    /**
     * 初始化浮窗
     */
    public void initFloatWindow() {
    }

    //获取渠道号
    private String getDistributionKey(Context context) {
        // Returns an empty string when the JSON cannot be parsed or has no "channel" key, since
        // getString throws JSONException for a missing key. Other exceptions reach initSDKConfig.
        JSONObject jsonObject;
        String channel = "";
        try {
            // The file name matches Defines.SDK_CONFIG_FILE_PATH but is written out again here, so
            // both must change together.
            jsonObject = new JSONObject(Utils.readSDKConfig(context, "mtsdk_config.json"));
            channel = jsonObject.getString("channel");
        } catch (JSONException e) {
        }
        return channel;
    }


    /**
     * 初始化语言
     */
    public void initLanguage() {
        // With no setting or an empty language, the resources keep their current locale.
        if (mMtSetting != null && !TextUtils.isEmpty(mMtSetting.getAppLanguage())) {
            //应用内配置语言
            Resources resources = mActivity.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            Configuration config = resources.getConfiguration();

            // English is the fallback, so an unlisted code such as "fr-fr" ends up as English.
            config.locale = Locale.ENGLISH;
            setLanguage(config, mMtSetting.getAppLanguage());
            resources.updateConfiguration(config, dm);
        }
    }

    /**
     * Codes are compared exactly and case-sensitively, so "EN-US" gets the English fallback. At
     * most one branch can match.
     */
    private void setLanguage(Configuration config, String language) {
        if (language.equals("en-us")) {
            config.locale = Locale.ENGLISH;
        }
        if (language.equals("zh-cn")) {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }

        if (language.equals("ja-jp")) { //日本
            config.locale = Locale.JAPANESE;
        }

        if (language.equals("zh-hk")) {
            config.locale = Locale.TRADITIONAL_CHINESE;
        }
        if (language.equals("ko-kr")) {
            config.locale = Locale.KOREAN;
        }
    }
}
