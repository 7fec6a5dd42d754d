/*
 * Application subclass that starts the SDK's process-wide services before any activity runs. It
 * initialises AlteNorUtil, reads the running mode from manifest meta-data, loads resources, then
 * configures and starts Adjust and registers lifecycle callbacks for it. The running mode also
 * switches LogUtil's debug flag.
 */
package mtp.morningtec.com.overseas;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.ResUtil;

import mtp.peltevan.com.overseas.presenter.util.altenor.AlteNorUtil;

public class PeltevanApplication extends Application {

    private String environment = "sandbox";//read from the running_mode meta-data; defaults to sandbox when not configured

    @Override
    public void onCreate() {
        super.onCreate();
        AlteNorUtil.applicationInit(this);
        try {
            ApplicationInfo appInfo = this.getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // getString falls back to the current default when the key is absent. A missing
            // metaData bundle throws, is caught below and leaves sandbox in place.
            environment = appInfo.metaData.getString("running_mode", environment);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.log("请在AndroidManifest配置<meta-data>");
        }
        // ResUtil must be initialised before ResUtil.getString looks up the adjust_token resource
        // id.
        ResUtil.init(getApplicationContext());
        String appToken = getResources().getString(ResUtil.getString("adjust_token"));
        AdjustConfig config =
                new AdjustConfig(this, appToken,
                        environment);
        // Any running_mode other than the two Adjust constants leaves LogUtil.isDebug and the
        // Adjust log level at their defaults.
        if (environment.equals(AdjustConfig.ENVIRONMENT_SANDBOX)) {
            LogUtil.isDebug = true;
            config.setLogLevel(LogLevel.VERBOSE);
        } else if (environment.equals(AdjustConfig.ENVIRONMENT_PRODUCTION)) {
            LogUtil.isDebug = false;
            config.setLogLevel(LogLevel.SUPRESS);
        }
        Adjust.onCreate(config);
        registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
    }
}
