/*
 * Parses the init reply into an InitBean and, on success, also writes the same switches into the
 * global MtConfig and the cached user's ik, so other code can read them without the bean. Optional
 * keys are read only when present; absent ones leave the bean defaults and the previous MtConfig
 * values. On a nonzero code only code and msg are copied and no global state changes.
 */
package com.peltevan.domian.repository.convert.passport;

import com.peltevan.domian.repository.convert.BaseDataConvert;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.model.passport.InitBean;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;

import org.json.JSONObject;

/**
 * Description:data format
 */
public class InitDataConvert extends BaseDataConvert<InitBean> {

    @Override
    public NetResponseBean<InitBean> parse(String response, NetResponseBean responseBean) throws Exception {
        LogUtil.log("initResult->" + response);
        InitBean mInitBean = new InitBean();
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.getInt("code");
        if (code == 0) {
            // ik and app_an are required: if either is missing the exception reaches parseResponse
            // and the bean becomes code -1, though ik may already have been cached by then.
            JSONObject data = jsonObject.getJSONObject("data");
            String ik = data.getString("ik");
            MTCache.getInstance().mtUserInfo.setIk(ik);
            mInitBean.mShowFloat = data.getInt("app_an") == 1;
            MtConfig.isShowFloat = data.getInt("app_an") == 1;
            // Any user info held in MtConfig is cleared each time init succeeds.
            MtConfig.mtUserInfo = null;
            if (data.has("app_jp")) {
                mInitBean.mShowCamera = data.getInt("app_jp") == 1;
                MtConfig.isShowCamera = data.getInt("app_jp") == 1;
            }
            if (data.has("app_gg")) {
                mInitBean.mNotice = data.getString("app_gg");
            }
            if (data.has("app_g")) {
                mInitBean.mShowG = data.getInt("app_g") == 1;
                MtConfig.isShowG = data.getInt("app_g") == 1;
            }
            if (data.has("app_realname")) {
                MtConfig.needRealName = data.getInt("app_realname") == 1;
            }
            if (data.has("app_realnotice")) {
                MtConfig.realNameNotice = data.getString("app_realnotice");
            }

            // When VersionContainsG is false, the camera and G switches are forced off after the
            // server values are read; for example app_g 1 still ends with isShowG false in both
            // the bean and MtConfig.
            if (!MtConfig.VersionContainsG) {
                MtConfig.isShowG = MtConfig.VersionContainsG;
                MtConfig.isShowCamera = MtConfig.VersionContainsG;
                mInitBean.mShowG = MtConfig.VersionContainsG;
                mInitBean.mShowCamera = MtConfig.VersionContainsG;
            }
            responseBean.data = mInitBean;
        } else {
            String msg = jsonObject.getString("msg");
            responseBean.code = code;
            responseBean.errorInfo = msg;
        }
        return responseBean;
    }

}
