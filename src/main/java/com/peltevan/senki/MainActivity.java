/*
 * Bridges a Unity game to a platform SDK and to Android device queries. Its methods start SDK
 * init, logins, payments and order checks. The SDK answers through the MTSDKCallback and
 * MTSDKBindCallback methods here, which forward results as UnitySendMessage calls to the object
 * named by callbackModule. init must run first, and the arguments it stores let onInit re-run it
 * after a failure. onCreate fills the telephony and connectivity managers that the network and SIM
 * getters read. The remaining getters read system files, build fields or package metadata and
 * return plain values to the caller.
 */
package com.peltevan.senki;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.google.gson.Gson;
import com.peltevan.mtsdk.MTSDK;
import com.peltevan.mtsdk.core.interfaces.MTSDKBindCallback;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.mtsdk.model.MtSetting;
import com.peltevan.overseas_page.GLPSDK;
import com.peltevan.presenter.model.user.OrderInfo;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.SystemUtil;
import com.onevcat.uniwebview.AndroidPlugin;
import com.sdicons.json.mapper.JSONMapper;
import com.sdicons.json.model.JSONValue;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import mtp.morningtec.com.overseas.presenter.util.GooglePayUtil;

public class MainActivity extends AndroidPlugin implements MTSDKCallback,MTSDKBindCallback {

    public static final String TAG = "ThreadUtils";
    /**
     * Name of the Unity object that every UnitySendMessage call in this class targets; each result
     * arrives there as a method named SDK_On... with a string payload.
     */
    private String callbackModule = "SdkPlatform";
    /**
     * Written only by onLogin on success, with the token that is also sent to Unity.
     */
    private String accessToken = "";
    /**
     * init stores its three arguments here so that onInit can call init again with the same values
     * after a failure.
     */
    private String m_appId;
    private String m_appKey;
    private String m_version;

    /**
     * Counts init retries made after failed onInit results; nothing in this class resets it, so
     * the count spans the whole activity lifetime.
     */
    private int m_RetryTimes = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //动态库调用mono
        SetMonoDataPath();
        //调用onCreated
        GLPSDK.getInstance().onCreate(this);
        Log.e(TAG,"onCreated");
        ResUtil.init(this.getApplicationContext());

        tManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
        cManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void init(String appId ,String appKey,String version) {
        m_appId = appId;
        m_appKey = appKey;
        m_version = version;
        Log.e("log", "MainActivity init");

        // The SDK init is posted to the UI thread, so init can be called from any thread and
        // returns before the SDK starts; the outcome comes back through onInit.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                System.out.println("isInMainThread()=" + isInMainThread());
                // The chain's result is typed MtSetting, so the last setter yields the settings
                // object handed to GLPSDK.
                MtSetting msetting = MtSetting.Builder()
                        .setAppId(appId)
                        .setAppKey(appKey)
                        .setGameVersion(version);
                // This activity is passed both as the context and as the MTSDKCallback whose
                // onInit receives the result.
                GLPSDK.getInstance().init(MainActivity.this,msetting,MainActivity.this);
                Log.e("log", "init()" + appId + "," + version);
            }});
    }

    @Override
    public void onInit(int code, String error) {
        // Unity receives "1" on success; on failure the code either re-runs init or, once retries
        // are used up, sends an empty string.
        if (code == INIT_SUCCESS) {
            UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnInit", "1");
            Log.i(TAG, "OnInit Success");
        } else {
            // The check runs before the increment, so up to four retries follow the first failure
            // (counts 0 through 3); after them each failure reaches Unity as an empty message.
            if (m_RetryTimes <= 3) {
                ++m_RetryTimes;
                // Re-running init posts another SDK init to the UI thread with the stored
                // arguments, so onInit fires again with the new result.
                init(m_appId, m_appKey, m_version);
                Log.i(TAG, "OnInit failure");
            } else {
                UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnInit", "");
            }
        }
    }
    /**
     * Compares this thread's Looper with the main Looper; a thread without a Looper gets null from
     * myLooper, so it counts as not main.
     */
    public static boolean isInMainThread() {
        Looper myLooper = Looper.myLooper();
        Looper mainLooper = Looper.getMainLooper();
        Log.i(TAG, "isInMainThread myLooper=" + myLooper + ";mainLooper=" + mainLooper);
        if (myLooper == mainLooper) return true;
        else return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    /**
     * Key, touch and generic motion events go straight to the Unity player, and its return value
     * becomes the handled flag.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return mUnityPlayer.injectEvent(event);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    void startUserCenter() {
        Log.e("log", String.format("MainActivity: startUserCenter"));
        GLPSDK.getInstance().startUserCenter(this);
    }

    /**
     * The Google, Facebook and Twitter logins go to MTSDK directly, unlike the GLPSDK calls used
     * for user center, guest and third-party login.
     */
    void googleLogin() {
        MTSDK.getInstance().googleLogin(this);
    }

    void facebookLogin() {
        MTSDK.getInstance().facebookLogin(this);
    }
    void twitterLogin() {
        MTSDK.getInstance().twitterLogin(this);
    }

    public void guestLogin() {
        Log.e("log", String.format("MainActivity: guestLogin"));
        GLPSDK.getInstance().guestLogin(this);
    }
    void thirdLogin() {
        Log.e("log", String.format("MainActivity: thirdLogin"));
        GLPSDK.getInstance().thirdLogin(this);
    }
    void inheriLogin(String inherit)
    {
        MTSDK.getInstance().inheriLogin(this,inherit);
    }
    /**
     * onInheritCode below forwards a successfully obtained code to Unity as SDK_OnGetInheritCode.
     */
    public void GetInheriCode(){ MTSDK.getInstance().getInheritCode(this);}

    void logout() {
        GLPSDK.getInstance().logout(this);
    }

    /**
     * Only success reaches Unity, with the token as the message. LOGIN_FAILURE is ignored and any
     * other code is only logged, so in both cases Unity hears nothing.
     */
    @Override
    public void onLogin(int code, String accessToken, String msg) {
        Log.e("log", String.format("MainActivity: onLogin override"));
        if (code == LOGIN_SUCCESS) {
            this.accessToken = accessToken;
            UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnLogin", accessToken);
        }
        else {
            if(code == LOGIN_FAILURE)
            {
            }
            else{
                Log.i(TAG, "OnLogin code is not found");
            }
        }
    }

    /**
     * Logout carries no data, so the message payload is an empty string.
     */
    @Override
    public void onLogout() {
        UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnLogout", "");
    }

    void bindGoogle() {
        MTSDK.getInstance().bindGoogle(this);
    }

    /**
     * Builds the payment info with an int price, a fixed CNY currency and ServerId as the server
     * name, then hands it to GLPSDK. It returns true regardless of the outcome, which is not known
     * at this point.
     */
    boolean pay(String ServerId, String ProductId, String ProductName, int ProductPrice, String TradeNum) {
        Log.i(TAG, "pay: ServerId:" + ServerId + " ProductId:" + ProductId + " ProductName:" + ProductName
                + " ProductPrice:" + ProductPrice + " TradeNum:" + TradeNum);

        MtPayInfo _payInfo = MtPayInfo.Builder()
                .setServerName(String.valueOf(ServerId))
                .setProductId(ProductId)
                .setProductName(ProductName)
                .setPrice(ProductPrice)
                .setCurrency("CNY")
                .setTradeNo(TradeNum);
        GLPSDK.getInstance().pay(this,_payInfo);


        return true;
    }

    /**
     * Asks MTSDK for orders still in the inventory. A null OrderInfo means there are none, and
     * nothing is sent. Otherwise the order is serialised with Gson and sent on SDK_OnBuy, the same
     * message onBuy uses for a successful payment.
     */
    public void CheckOrder()
    {
        Log.e("log","MainActivity: CheckOrder");
        MTSDK.getInstance().queryInventory(new GooglePayUtil.QueryCallBack() {
            @Override
            public void success(OrderInfo orderInfo) {
                if (orderInfo == null) {
                    Log.e("log", "MainActivity: CheckOrder :没有漏单");
                } else {
                    Log.e("log", String.format("MainActivity: CheckOrder :漏单" + orderInfo.toString()));

                    Gson gson = new Gson();
                    String str = gson.toJson(orderInfo);
                    UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnBuy", str);
                }
            }

            @Override
            public void fail() {

                Log.e("log", "MainActivity: CheckOrder :请求异常");

                // The failure path only logs and shows a short toast; Unity receives nothing.
                Toast.makeText(MainActivity.this, "请求异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Success sends the order as Gson JSON. Failure and cancel both send an empty string, so their
     * payloads are identical. Unknown codes send nothing to Unity.
     */
    @Override
    public void onBuy(int code, OrderInfo orderInfo, String msg) {
        if (code == PAY_SUCCESS) {
            Gson gson = new Gson();
            String str = gson.toJson(orderInfo);
            UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnBuy", str);
            Log.i(TAG, "MainActivity onBuy PAY_SUCCESS");
        }else if (code == PAY_FAILURE) {
            UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnBuy", "");
            Log.i(TAG, "MainActivity onBuy PAY_FAILURE");
        }else if (code == PAY_CANCEL) {
            UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnBuy", "");
            Log.i(TAG, "MainActivity onBuy PAY_CANCEL");
        }else{
            Log.i(TAG, "onBuy code is not found");
        }
    }

    /**
     * Uses the JSONMapper library rather than Gson, and useHumpFormat is passed straight to
     * render. Any exception is printed and the empty string is returned, so callers get "" instead
     * of an error.
     */
    public String objectToJsonStr(Object obj, boolean useHumpFormat) {
        String ret = "";
        try {
            JSONValue json = JSONMapper.toJSON(obj);
            ret = json.render(useHumpFormat);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    void startTalk() {
        MTSDK.getInstance().startTalk(this);
    }

    /**
     * Only INHERIT_GET_SUCCESS is forwarded; other codes send nothing to Unity.
     */
    @Override
    public void onInheritCode(int code, String inheritCode,String msg) {
        if(code == INHERIT_GET_SUCCESS)
        {
            UnityPlayer.UnitySendMessage(callbackModule, "SDK_OnGetInheritCode", inheritCode);
        }
    }

    @Override
    protected void onDestroy() {
        // The Unity player is quit before the superclass teardown runs.
        this.mUnityPlayer.quit();
        super.onDestroy();

    }

    @Override
    public void onBind(int code, String msg) {

    }

    //获取屏幕高度 宽度
    public int GetDisplayWidth() {
        // Both values are raw pixel counts taken from the current display metrics.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    public int GetDisplayHeight() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    //获取手机的型号
    public String GetPhoneModel() {
        // Joins manufacturer, model, CPU name, core count and top frequency with # separators and
        // a trailing #. The frequency arrives in kHz and is divided by 1000 twice to give GHz:
        // 2841600 becomes "2.84 GHz", and a result of 0 gives "0.00 GHz".
        return String.format("%s#%s#%s#%d#%.2f GHz#", Build.MANUFACTURER, Build.MODEL,
                getCpuName(), Runtime.getRuntime().availableProcessors(),
                getCPUMaxFreqKHz() / 1000.0f / 1000.0f);
    }

    /**
     * Scans /proc/cpuinfo for the first line containing "Hardware" and appends each word from
     * index 2 on, each followed by a space. For "Hardware : Foo Bar" the split gives ["Hardware",
     * ":", "Foo", "Bar"], so the result is "Foo Bar " with a trailing space. With no such line, or
     * after an IOException, it returns whatever name holds.
     */
    public String getCpuName() {
        String cpuInfoFile = "/proc/cpuinfo";
        String name = "";
        try {
            FileReader fr = new FileReader(cpuInfoFile);
            BufferedReader reader = new BufferedReader(fr, 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("Hardware")) {
                    String[] words = line.split("\\s+");
                    for(int i = 2; i<words.length; i++){
                        name += words[i] +  " ";
                    }
                    break;
                }
            }
            reader.close();
            return name;
        } catch (IOException e) {
        }
        return name;
    }

    /**
     * Reads cpuinfo_max_freq for each core index from 0 to the processor count minus one and keeps
     * the largest value, in kHz. Missing files are skipped, and unreadable or unparsable contents
     * are swallowed by the inner catch. If no core yields a value, -1 remains and 0 is returned.
     * For example, cores reading 1804800 and 2841600 give 2841600.
     */
    public int getCPUMaxFreqKHz() {
        int maxFreq = -1;
        try {
            for (int i = 0; i < Runtime.getRuntime().availableProcessors(); i++) {
                String filename = "/sys/devices/system/cpu/cpu" + i
                        + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {

                    FileReader fr = new FileReader(filename);

                    BufferedReader reader = new BufferedReader(fr, 128);
                    try {
                        String de = reader.readLine();
                        int freq = Integer.parseInt(de);
                        if (freq > maxFreq) {
                            maxFreq = freq;
                        }
                    } catch (Exception e) {
                    }
                    reader.close();
                }
            }
            if (maxFreq != -1) {
                return maxFreq;
            } else {
                return 0;
            }
        } catch (IOException e) {
            // An IOException from opening or closing a file ends the scan and returns 0, even if
            // earlier cores already gave a value.
            return 0;
        }
    }
    //设置读取AppData目录
    private void SetMonoDataPath() {
        // Points the native Mono runtime at the Res folder under the external files directory,
        // through the JNI bridge in TransferMono. When getExternalFilesDir returns null, such as
        // when external storage is unavailable, Mono is given no path.
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        //获取外部存储files下的指定文件夹的绝对路径
        File dir = context.getExternalFilesDir(null);
        if (dir!=null && dir.exists()){
            String mono_data_path = dir.getAbsolutePath()+"/Res/";
            TransferMono tmobj = new TransferMono();
            tmobj.call("libmono.so", "mono_set_data_path", mono_data_path);
            Log.i("GetAppData", mono_data_path);
        }
    }
    /**
     * Both managers are set in onCreate; the network and SIM getters below read them and need
     * onCreate to have run.
     */
    private TelephonyManager tManager;
    private ConnectivityManager cManager;

    /**
     * Returns the text "null" when there is no active network and "wifi" for Wi-Fi. For mobile it
     * maps the radio type: EDGE, GPRS and CDMA give "2g"; UMTS, HSDPA and EVDO 0, A and B give
     * "3g"; LTE gives "4g". Any other mobile radio type, or any other connection type, leaves the
     * empty string.
     */
    public String GetCurrentNetType() {
        String netType = "";
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            netType = "null";
        } else {
            int nType = networkInfo.getType();
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                int stype = tManager.getNetworkType();
                if (stype == TelephonyManager.NETWORK_TYPE_EDGE ||
                        stype == TelephonyManager.NETWORK_TYPE_GPRS ||
                        stype == TelephonyManager.NETWORK_TYPE_CDMA) {
                    netType = "2g";
                } else if (stype == TelephonyManager.NETWORK_TYPE_UMTS ||
                        stype == TelephonyManager.NETWORK_TYPE_HSDPA ||
                        stype == TelephonyManager.NETWORK_TYPE_EVDO_A ||
                        stype == TelephonyManager.NETWORK_TYPE_EVDO_0 ||
                        stype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
                    netType = "3g";
                } else if (stype == TelephonyManager.NETWORK_TYPE_LTE) {
                    netType = "4g";
                }
            } else if (nType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            }
        }
        return netType;
    }

    public String GetMacAddress() {
        return SystemUtil.getAdresseMAC(this);
    }

    /**
     * True only when an active network exists and reports itself connected; no active network
     * gives false.
     */
    public boolean IsNetworkAvailable() {
        NetworkInfo networkInfo = cManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    /**
     * If the package lookup throws, this returns the empty string, and GetAppVersionCode returns 0
     * in the same case.
     */
    public String GetAppVersion() {
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public int GetAppVersionCode() {
        int version = 0;
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public String GetOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The IMSI and SIM country are returned only when the SIM state is READY, and are empty
     * otherwise. The IMEI, operator name and phone number getters read the TelephonyManager
     * without that check.
     */
    public String GetIMSI() {
        return IsSimReady()? tManager.getSubscriberId(): "";
    }
    public boolean IsSimReady() {
        return (GetSimState() == TelephonyManager.SIM_STATE_READY);
    }
    public int GetSimState() {
        return tManager.getSimState();
    }
    public String GetIMEI() {
        return tManager.getDeviceId();
    }
    public String GetSimCountry() {
        return IsSimReady()? tManager.getSimCountryIso(): "";
    }
    public String GetSimOperatorName() {
        return tManager.getSimOperatorName();
    }
    public String GetPhoneNumber() {
        return tManager.getLine1Number();
    }
    /**
     * Scans /proc/cpuinfo for the first line containing "Processor" and classifies it by its third
     * word. For "Processor : AArch64 Processor rev 4" the split puts "AArch64" at index 2, so the
     * result is "arm". Without such a line the result is the empty string.
     */
    public String GetCpuArchitecture() {
        String cpuInfoFile = "/proc/cpuinfo";
        String name = "";
        try {
            FileReader fr = new FileReader(cpuInfoFile);
            BufferedReader reader = new BufferedReader(fr, 8192);
            while (true) {
                String line = reader.readLine();
                if (line == null) {
                    break;
                }
                if (line.contains("Processor")) {
                    String[] words = line.split("\\s+");
                    // Assumes the Processor line has at least three words; a shorter line throws
                    // ArrayIndexOutOfBoundsException, which the IOException handler does not
                    // catch. Anything not containing "ARM" or "AArch64" is labelled x86.
                    if(words[2].contains("ARM") || words[2].contains("AArch64"))
                        name = "arm";
                    else
                        name = "x86";

                    break;
                }
            }
            reader.close();
            return name;
        } catch (IOException e) {
        }
        return name;
    }
    // 重启应用程序
    public void RestartApplication() {
        // A background thread starts this package's launch intent and then kills the current
        // process by its PID, while finish() on the calling thread closes this activity without
        // waiting for that thread. FLAG_ACTIVITY_CLEAR_TOP clears activities above an existing
        // instance of the launched activity in the task.
        new Thread() {
            public void run() {
                final Intent intent = getBaseContext().getPackageManager()
                        .getLaunchIntentForPackage(
                                getBaseContext().getPackageName());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }.start();
        finish();
    }

}
