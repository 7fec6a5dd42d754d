/*
 * Holds the signed-in account's credentials, tokens and profile data, and persists some fields as
 * they are set. The constructor reads pwd, acc, lt, loginToken and lk back through Utils.getValue
 * with the given Context. The matching setters write each of those five through Utils.saveValue,
 * so those values survive a new instance. The user image goes through the SPUtil singleton under
 * "user_header" instead, and the other fields live only in memory. toJSON serializes a fixed
 * subset of the fields.
 */
package com.peltevan.mtsdk.model;

import android.content.Context;

import com.peltevan.storage.util.LogUtil;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.Utils;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MTUserInfo {
    private  String nickname;

    private String lk;
    private String bk;

    private String rid;
    private String imei;
    private String phone;
    private String pwd;
    private String acc;
    private String lt;
    private String uid;
    private String ik;
    private String bindemail;
    private String balance;
    private String thirdToken;
    private String fromSite;
    private int email;
    private int facebook;
    private int twitter;
    private String twitterSecret;
    private int google;
    /**
     * Only a cache: getUserImage reloads it from SPUtil on every call.
     */
    private String userImage = "";

    //用于判断是否是第三方账号
    public boolean isThirdPartyUser(){
        // True when acc has more than two characters and its second-to-last character is '&'. For
        // example, "ab&1" has length 4 and charAt(2) is '&', so it is true, while "&1" is too
        // short and gives false. acc must not be null here.
        return  (acc.length()>2&&acc.charAt(acc.length()-2) == '&');
    }



    public String getTwitterSecret() {
        return twitterSecret;
    }

    public void setTwitterSecret(String twitterSecret) {
        this.twitterSecret = twitterSecret;
    }


    public int getGoogle() {
        return google;
    }

    public void setGoogle(int google) {
        this.google = google;
    }

    public int getFacebook() {
        return facebook;
    }

    public void setFacebook(int facebook) {
        this.facebook = facebook;
    }

    public int getTwitter() {
        return twitter;
    }

    public void setTwitter(int twitter) {
        this.twitter = twitter;
    }

    public int  getEmail() {
        return email;
    }

    public void setEmail(int email) {
        this.email = email;
    }

    public String getThirdToken() {
        return thirdToken;
    }

    public void setThirdToken(String thirdToken) {
        this.thirdToken = thirdToken;
    }

    public String getUserImage() {
        // The stored copy wins over the field, so a value saved under the same key elsewhere shows
        // up here.
        userImage = SPUtil.getInstance().getString("user_header", "");
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
        // Writes both the field and the stored copy, so the next getUserImage returns this value.
        SPUtil.getInstance().putString("user_header",userImage);
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
        // Saved with the Context captured at construction, so it is restored by the next
        // constructor call.
        Utils.saveValue(context, "loginToken", loginToken);
    }

    private String loginToken;

    /**
     * The single Context used by every Utils.saveValue call in the setters.
     */
    private Context context;

    public MTUserInfo(Context context) {
        // A new random id for each instance. It is not persisted, so it changes whenever
        // MTUserInfo is rebuilt.
        rid= UUID.randomUUID().toString();
        this.context = context;
        pwd = Utils.getValue(context, "pwd");
        acc = Utils.getValue(context, "acc");
        lt = Utils.getValue(context, "lt");
        loginToken=Utils.getValue(context, "loginToken");
        lk=Utils.getValue(context, "lk");
        // uid always starts empty and is not restored, unlike the five persisted fields.
        uid="";
    }

    public String getBalance() {
        return balance;
    }
    public void setBalance(String balance) {
        this.balance = balance;
    }
    public String getRid() {
        return rid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
        Utils.saveValue(context, "pwd", pwd);
    }

    public String getAcc() {
        // Each read writes the account value to the debug log.
        LogUtil.logd("mtsdk","getAcc:"+acc);
        return acc;
    }

    public void setAcc(String acc) {
        LogUtil.logd("mtsdk","setAcc:"+acc);

        this.acc = acc;
        Utils.saveValue(context, "acc", acc);
    }

    public String getLt() {
        return lt;
    }

    public void setLt(String lt) {
        // Persists before updating the field. The order does not change the result, because both
        // get the same value.
        Utils.saveValue(context, "lt", lt);
        this.lt = lt;
    }

    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        // Memory only, so it is lost when a new instance is built.
        this.uid = uid;
    }
    public String getIk() {
        return ik;
    }

    public void setIk(String ik) {
        this.ik = ik;
    }

    public String getLk() {
        return lk;
    }
    public void setLk(String lk) {
        this.lk = lk;
        // Persisted under "lk" and read back by the constructor.
        Utils.saveValue(context, "lk", lk);
    }
    public String getBk() {
        return bk;
    }
    public void setBk(String bk) {
        this.bk = bk;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickName) {
        this.nickname = nickName;
    }

    public String getBindemail() {
        return bindemail;
    }

    public void setBindemail(String bindemail) {
        this.bindemail = bindemail;
    }
    public String getFromSite() {
        return fromSite;
    }

    public void setFromSite(String fromSite) {
        this.fromSite = fromSite;
    }
    public String toJSON(){
        // Writes fourteen keys. Android's org.json put removes the key when the value is null, so
        // unset fields such as imei are left out of the output. Tokens, social flags,
        // twitterSecret and userImage are never included.
        JSONObject   jsonObject = new JSONObject();
        try {
            jsonObject.put("rid",rid);
            jsonObject.put("imei",imei);
            jsonObject.put("phone",phone);
            jsonObject.put("pwd",pwd);
            jsonObject.put("acc",acc);
            jsonObject.put("lt",lt);
            jsonObject.put("uid",uid);
            jsonObject.put("ik",ik);
            jsonObject.put("lk",lk);
            jsonObject.put("bk",bk);
            jsonObject.put("nickname",nickname);
            jsonObject.put("bindemail",bindemail);
            jsonObject.put("balance",balance);
            jsonObject.put("fromSite",fromSite);
            return jsonObject.toString();
        } catch (JSONException e) {
            // On failure the exception goes to HandleException and the caller gets an empty
            // string, not null.
            HandleException.printException(e);
        }
        return "";
    }
}
