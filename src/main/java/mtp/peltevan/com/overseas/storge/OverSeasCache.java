/*
 * Keeps the last login method and the login token in SPUtil-backed preferences, so both survive
 * restarts. Access goes through a lazily created shared instance. showView is plain in-memory
 * state on that instance and is lost when the process ends.
 */
package mtp.peltevan.com.overseas.storge;

import com.peltevan.storage.util.SPUtil;

public class OverSeasCache {
    private static volatile  OverSeasCache mInstance;

    public boolean showView = false;

    /**
     * 获取上次登陆登陆方式
     * @return
     */
    public int getLastLoginType(){
        // Returns -1 when no login type has been saved yet, for example on first launch.
        return SPUtil.getInstance().getInt("login_type",-1);
    }

    /**
     * 设置上次登陆登陆方式
     */
    public void saveLastLoginType(int loginType){
        SPUtil.getInstance().putInt("login_type",loginType);
    }
    public String getLoginToken(){
        // An empty string means no token has been saved.
        return SPUtil.getInstance().getString("login_token","");
    }

    /**
     * 保存登录 token
     */
    public void saveLoginToken(String loginToken){
        SPUtil.getInstance().putString("login_token",loginToken);
    }


    public static OverSeasCache getInstance(){
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance, and the second check inside the lock stops two threads from each
        // creating one.
        if(null==mInstance){
            synchronized (OverSeasCache.class){
                if(null==mInstance){
                    mInstance=new OverSeasCache();
                }
            }
        }
        return mInstance;
    }

}
