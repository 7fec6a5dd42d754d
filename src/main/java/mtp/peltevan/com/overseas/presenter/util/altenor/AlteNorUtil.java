/*
 * Wraps the static Support SDK calls for the customer-service desk. applicationInit must run first
 * and passes the three fixed credentials. After that, login links a server user to a desk user,
 * and startFAQ opens the help screen from an Activity.
 */
package mtp.peltevan.com.overseas.presenter.util.altenor;

import android.app.Activity;
import android.app.Application;

import com.teldevo.support.Support;

public class AlteNorUtil {
    /**
     * 代客后台分配的参数
     */
    private static final String altenorToken = "YOUR_ALTENOR_TOKEN";
    private static final String altenorSecret = "YOUR_ALTENOR_SECRET";
    private static final String altenorAppid = "YOUR_ALTENOR_APP_ID";

    /**
     * applicationOnCreate
     *
     * @param application
     */
    public static void applicationInit(Application application) {
        // Call this from Application.onCreate, before login or startFAQ, because both rely on the
        // SDK already being set up.
        Support.initialize(application, altenorToken, altenorSecret, altenorAppid);
    }


    /**
     * 登录代客，关联服务器用户和代客用户
     *
     * `userId`：服务器用户 id
     * `name`: 用户名
     * `email`: 用户邮箱
     */
    public static void login(String userId, String name, String email) {
        Support.login(userId, name, email);
    }


    /**
     * 手动触发代客客服窗口
     * 可在需要跳转代客进行客服咨询的位置调用
     */
    public static void startFAQ( Activity activity) {
        // The false flag is passed unchanged to Support.startFAQs, and its meaning is defined by
        // the SDK.
        Support.startFAQs(activity, false);
    }
}
