/*
 * Decrypts the login reply and maps it into a LoginBean, writing each field both to the bean and
 * to the cached user objects in MTCache. The reply is Base64 text decrypted with AES under a key
 * built from the MD5 of a device id, tried first with the context-based id and then with the
 * no-argument one. When the fallback also fails with a security exception, the raw response is
 * read as plain JSON for its msg and returned as code -1. A decrypted code 0 fills the bean, and
 * any other code becomes -1 with the server msg or a localized system error.
 */
package com.peltevan.domian.repository.convert.passport;

import android.text.TextUtils;
import android.util.Base64;

import com.peltevan.domian.repository.convert.BaseDataConvert;
import com.peltevan.domian.repository.convert.DataParser;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.LoginBean;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.AESCrypt;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class LoginDataConvert extends BaseDataConvert<LoginBean> {


    /**
     * Decryption must come first because the readable JSON with code and data exists only after
     * it; exceptions other than security ones, such as a malformed decrypted text, propagate to
     * parseResponse and give code -1 with the generic message.
     */
    @Override
    protected NetResponseBean<LoginBean> parse(String response, NetResponseBean responseBean) throws Exception {
        JSONObject json;
        String dataFromLoginToken = "";

        try {
            dataFromLoginToken = getDataFromLoginToken(response);
            LogUtil.log("loginResult->");

        } catch (GeneralSecurityException e) {
            HandleException.printException(e);
            json = new JSONObject(response);
            responseBean.code = -1;
            responseBean.errorInfo = json.getString("msg");
            return responseBean;
        }
        LogUtil.logd("mtsdk", "login,response");

        json = new JSONObject(dataFromLoginToken);
        int cCode = json.getInt("code");

        if (cCode == 0) {
            LoginBean bean = parseLoginBean(json);
            responseBean.data = bean;
        } else if (cCode == -1) {
            String errmsg = json.getString("msg");
            if (TextUtils.isEmpty(errmsg)) {
                errmsg = MTCache.getInstance().mApplicationContext.getResources().getString(ResUtil.getString("gulu_system_error"));
            }
            responseBean.code = -1;
            responseBean.errorInfo = errmsg;
        } else {
            String errmsg = json.getString("msg");
            if (TextUtils.isEmpty(errmsg)) {
                errmsg = MTCache.getInstance().mApplicationContext.getResources().getString(ResUtil.getString("gulu_system_error"));
            }
            responseBean.code = -1;
            responseBean.errorInfo = errmsg;
        }
        return responseBean;
    }

    /**
     * Fields are written twice, to the bean and to the MTCache singleton, so a change to one
     * mapping must be made in both places to keep them in step. DataParser turns most missing keys
     * into "" or 0; only a missing data object or a bad bind object throws, and by then earlier
     * cached fields have already been overwritten.
     */
    private LoginBean parseLoginBean(JSONObject json) throws Exception {
        LoginBean bean = new LoginBean();
        JSONObject data = json.getJSONObject("data");
        DataParser dataParser = new DataParser(data);
        // isNull is true when ik is absent or JSON null, so in those cases the cached ik is kept
        // instead of being blanked.
        if (!dataParser.isNull("ik")) {
            MTCache.getInstance().mtUserInfo.setIk(dataParser.getString("ik"));
        }
        String platformNickName = dataParser.getString("nickname");
        // 昵称只保留 & 之前的部分
        if (platformNickName.indexOf("&") > 0) {
            platformNickName = platformNickName.substring(0, platformNickName.indexOf("&"));
        }
        String platformAccount = dataParser.getString("acc");
        bean.mtUserInfo.setLk(dataParser.getString("lk"));
        MTCache.getInstance().mtUserInfo.setLk(dataParser.getString("lk"));
        bean.mtUserInfo.setBk(dataParser.getString("bk"));
        MTCache.getInstance().mtUserInfo.setBk(dataParser.getString("bk"));
        bean.mtUserInfo.setUid(dataParser.getString("uid"));
        MTCache.getInstance().mtUserInfo.setUid(dataParser.getString("uid"));
        // The stored nickname is the untrimmed value; the trimmed one is used only as the username
        // of third-party accounts.
        bean.guluUserInfo.setNickName(dataParser.getString("nickname"));
        MTCache.getInstance().guluUserInfo.setNickName(dataParser.getString("nickname"));
        bean.mtUserInfo.setPhone(dataParser.getString("bindmobile"));
        MTCache.getInstance().mtUserInfo.setPhone(dataParser.getString("bindmobile"));
        bean.mtUserInfo.setBindemail(dataParser.getString("bindemail"));
        MTCache.getInstance().mtUserInfo.setBindemail(dataParser.getString("bindemail"));

        // The email flag is 1 only for a non-empty bindemail; a missing key reads as "" and so
        // gives 0.
        if (dataParser.getString("bindemail").isEmpty()) {
            bean.mtUserInfo.setEmail(0);
            MTCache.getInstance().mtUserInfo.setEmail(0);
        } else {
            bean.mtUserInfo.setEmail(1);
            MTCache.getInstance().mtUserInfo.setEmail(1);
        }

        try {
            bean.guluUserInfo.setSex(dataParser.getString("gender"));
            MTCache.getInstance().guluUserInfo.setSex(dataParser.getString("gender"));
            bean.guluUserInfo.setSign(dataParser.getString("signatureinfo"));
            MTCache.getInstance().guluUserInfo.setSign(dataParser.getString("signatureinfo"));
        } catch (Exception e) {
            HandleException.printException(e);
        }
        // The account is applied only when the key exists; the third-party check runs after acc is
        // set on the bean and may then replace the username with the trimmed nickname.
        if (dataParser.isHas("acc")) {
            bean.mtUserInfo.setAcc(platformAccount);
            MTCache.getInstance().mtUserInfo.setAcc(platformAccount);
            bean.guluUserInfo.setUsername(platformAccount);
            MTCache.getInstance().guluUserInfo.setUsername(platformAccount);
            if (bean.mtUserInfo.isThirdPartyUser()) {
                bean.guluUserInfo.setUsername(platformNickName);
                MTCache.getInstance().guluUserInfo.setUsername(platformNickName);
            }
        }
        if (dataParser.isHas("avatar")) {
            String avatar = dataParser.getString("avatar");
            // An empty avatar falls back to the cached mtUserInfo image, while a missing avatar
            // key leaves the head image untouched.
            if (avatar.isEmpty()) {
                bean.guluUserInfo.setHeadImageUrl(MTCache.getInstance().mtUserInfo.getUserImage());
                MTCache.getInstance().guluUserInfo.setHeadImageUrl(MTCache.getInstance().mtUserInfo.getUserImage());
            } else {
                bean.guluUserInfo.setHeadImageUrl(dataParser.getString("avatar"));
                MTCache.getInstance().guluUserInfo.setHeadImageUrl(dataParser.getString("avatar"));
            }
        }


        // Provider flags are read only for a non-empty bind value; if it is not a JSON object,
        // getJSONObject throws outside any catch and the whole login ends as code -1, and missing
        // provider keys become 0.
        if (dataParser.isHas("bind")) {
            String bind = dataParser.getString("bind");
            if (!bind.isEmpty()) {
                JSONObject bindJson = data.getJSONObject("bind");
                DataParser dataParserBind = new DataParser(bindJson);
                bean.mtUserInfo.setGoogle(dataParserBind.getInt("google"));
                bean.mtUserInfo.setFacebook(dataParserBind.getInt("facebook"));
                bean.mtUserInfo.setTwitter(dataParserBind.getInt("twitter"));
                MTCache.getInstance().mtUserInfo.setGoogle(dataParserBind.getInt("google"));
                MTCache.getInstance().mtUserInfo.setFacebook(dataParserBind.getInt("facebook"));
                MTCache.getInstance().mtUserInfo.setTwitter(dataParserBind.getInt("twitter"));
            }
        }
        // active is reparsed from its string form, and any failure is logged and ignored; if need
        // reads but check fails, activate is set and needCode keeps its earlier value.
        try {
            if (dataParser.isHas("active")) {
                JSONObject active = new JSONObject(dataParser.getString("active"));
                bean.guluUserInfo.setActivate(active.getInt("need"));
                MTCache.getInstance().guluUserInfo.setActivate(active.getInt("need"));
                bean.guluUserInfo.setNeedCode(active.getInt("check"));
                MTCache.getInstance().guluUserInfo.setNeedCode(active.getInt("check"));
            }
        } catch (Exception e) {
            HandleException.printException(e);
        }

        return bean;
    }

    /**
     * 根据加密方式得到json字符串，先尝试新方式，失败后用旧方式解密
     *
     * @param loginInfo loginInfo
     * @return
     * @throws UnsupportedEncodingException
     * @throws GeneralSecurityException
     */
    private String getDataFromLoginToken(String loginInfo) throws UnsupportedEncodingException, GeneralSecurityException {
        // Any exception from the newer method, not only a security one, triggers the fallback, and
        // only the fallback's exceptions reach the caller.
        String ret;
        try {
            ret = newGetFromLoginTkoen(loginInfo);
        } catch (Exception e) {
            ret = oldGetFromLoginTkoen(loginInfo);
        }
        return ret;
    }

    /**
     * This differs from the newer method only in the device id overload used for the key; the MD5
     * string's UTF-8 bytes form the AES key, so the key length follows that string's length.
     */
    private String oldGetFromLoginTkoen(String loginInfo) throws UnsupportedEncodingException, GeneralSecurityException {
        String theMD5 = Utils.MD5(Utils.getDeviceId());
        // The same fixed 16-byte IV is used in both methods and must stay identical for the
        // fallback to decrypt the same format.
        final byte[] ivBytes = {-0x38, -0x23, -0x5e, 0x07, 0x22, -0x79, 0x16, -0x42, 0x63, -0x4d, -0x46, -0x59, 0x28, -0x24, 0x52, -0x01};
        SecretKeySpec key = new SecretKeySpec(theMD5.getBytes("utf8"), "AES");

        LogUtil.log("tag", "password:");
        byte[] inputBytes = loginInfo.getBytes();
        // The input is Base64-decoded first, then decrypted, then read back as UTF-8 JSON text.
        byte[] base64Input = Base64.decode(inputBytes, Base64.DEFAULT);
        return new String(AESCrypt.decrypt(key, ivBytes, base64Input), "utf8");
    }

    private String newGetFromLoginTkoen(String loginInfo) throws UnsupportedEncodingException, GeneralSecurityException {
        // The key here is derived from the device id obtained through the cached application
        // context.
        String theMD5 = Utils.MD5(Utils.getDeviceId(MTCache.getInstance().mApplicationContext));
        final byte[] ivBytes = {-0x38, -0x23, -0x5e, 0x07, 0x22, -0x79, 0x16, -0x42, 0x63, -0x4d, -0x46, -0x59, 0x28, -0x24, 0x52, -0x01};
        SecretKeySpec key = new SecretKeySpec(theMD5.getBytes("utf8"), "AES");

        LogUtil.log("tag", "password:");
        byte[] inputBytes = loginInfo.getBytes();
        byte[] base64Input = Base64.decode(inputBytes, Base64.DEFAULT);
        return new String(AESCrypt.decrypt(key, ivBytes, base64Input), "utf8");
    }
}
