/*
 * Turns a user-center JSON reply into the passed-in NetResponseBean, filling code, errorInfo and,
 * on success, a UserCenterBean. parse reads the top-level "code". On zero it reads "data" as text
 * and offers it to three helpers in a fixed order: balance, then phone, then email. Each helper
 * reparses that text and returns null when its keys are absent. The first non-null bean is stored,
 * so a payload carrying both "balance" and "phone" yields only the balance.
 */
package com.peltevan.domian.repository.convert.user;

import com.peltevan.domian.repository.convert.BaseDataConvert;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.user.UserCenterBean;
import com.peltevan.storage.util.LogUtil;

import org.json.JSONObject;

public class UserCenterDataConvert extends BaseDataConvert<UserCenterBean> {
    @Override
    protected NetResponseBean<UserCenterBean> parse(String response,NetResponseBean netResponseBean ) throws Exception {
        JSONObject mJSONObject = new JSONObject(response);
        LogUtil.logd("mtsdk","parseUserCenter:"+response);
        int code = mJSONObject.getInt("code");
        UserCenterBean bean ;
        // Any non-zero code is copied as is, with "msg" as errorInfo, and data is left untouched.
        if (code!=0){
            netResponseBean.code = code;
            netResponseBean.errorInfo = mJSONObject.getString("msg");
        }else {
            netResponseBean.code = 0;
            String parseData = mJSONObject.getString("data");
            // When no helper finds its keys, data is never assigned and keeps whatever the
            // passed-in bean already held.
            bean = parseUserBalance(parseData);
            if (bean!=null){
                netResponseBean.data = bean;
            }else{
                bean = parseUserBindPhone(parseData);
                if (bean!=null){
                    netResponseBean.data = bean;
                }else{
                    bean = parseUserBindEmail(parseData);
                    if (bean!=null){
                        netResponseBean.data = bean;
                    }
                }
            }
        }
        return netResponseBean;
    }
    private UserCenterBean parseUserBalance(String parseData) throws Exception {
        UserCenterBean bean=null;
        JSONObject mData = new JSONObject(parseData);
        if (mData.has("balance")){
            bean = new UserCenterBean();
            bean.balance = mData.getInt("balance");
        }
        return bean;
    }

    /**
     * Returns a bean when either "phone" or "fullphone" is present; with only "fullphone",
     * bindPhone is not set.
     */
    private UserCenterBean parseUserBindPhone(String parseData) throws Exception {
        UserCenterBean bean=null;
        JSONObject mData = new JSONObject(parseData);
        if (mData.has("phone")){
            bean = new UserCenterBean();
            bean.bindPhone = mData.getString("phone");
        }
        if (mData.has("fullphone")){
            if (bean==null){
                bean = new UserCenterBean();
            }
            bean.bindFullPhone = mData.getString("fullphone");
        }
        return bean;
    }

    private UserCenterBean parseUserBindEmail(String parseData) throws Exception {
        UserCenterBean bean=null;
        JSONObject mData = new JSONObject(parseData);
        if (mData.has("email")){
            bean = new UserCenterBean();
            bean.bindEmail = mData.getString("email");
        }
        // Same pattern as the phone helper: "realemail" alone still creates a bean, with bindEmail
        // not set.
        if (mData.has("realemail")){
            if (bean==null){
                bean = new UserCenterBean();
            }
            bean.bindRealEmail = mData.getString("realemail");
        }
        return bean;
    }
}
