/*
 * Holds a user's profile fields and turns blank values into display text from Android string
 * resources, which are looked up by name through ResUtil. The constructor assigns role and then
 * calls Clear, which sets nickname, sex, sign, head image, username and role to empty strings. A
 * new instance therefore starts with all of those empty, including role. The context-taking
 * getters pick either the stored value or a resource string, so they need a live Context whenever
 * a fallback is used.
 */
package com.peltevan.mtsdk.model;

import android.content.Context;

import com.peltevan.utils.ResUtil;

public class GuluUserInfo {
    private String headImageUrl;
    private String nickName;
    private String username;
    private int activate;

    public int getActivate() {
        return activate;
    }

    public void setActivate(int activate) {
        this.activate = activate;
    }

    public String getUsername() {
        return username;
    }







    /**
     * Treats null, the empty string and the literal text "null" as no nickname. In that case the
     * result is the default-nickname resource string with the username appended, e.g. username
     * "abc" gives that string followed by "abc".
     */
    public String getNickNameInfo(Context context) {
        return ((nickName!=null) && !nickName.equals("null") && !nickName.equals("") ?
                nickName : context.getString(ResUtil.getString(context,
                "mtp_user_center_person_info_default_nickname")) + this.username);


    }


    /**
     * Uses the same blank test as getNickNameInfo but falls back to the bare username, with no
     * resource text.
     */
    public String getNickName(Context context) {
        return ((nickName!=null) && !nickName.equals("null") && !nickName.equals("") ?
                nickName : this.username);

    }

    /**
     * Returns the stored value as is, with none of the fallbacks above.
     */
    public String getOringeNickName() {

        return nickName;

    }

    /**
     * Maps "1" to the male string and "0" to the female string. Any other value, including the
     * empty string left by Clear, gets the middle string. The value must not be null, because
     * equals is called on it.
     */
    public String getSex(Context context) {
        return (sex.equals("1") ? context.getString(ResUtil.getString(context,
                "mtp_user_center_person_info_default_sex_male")) :
                (sex.equals("0") ? context.getString(ResUtil.getString(context,
                        "mtp_user_center_person_info_default_sex_female")) :
                        context.getString(ResUtil.getString(context,
                                "mtp_user_center_person_info_default_sex_middle"))));
    }

    /**
     * Null or empty gives the default signature string. Unlike the nickname getters, the literal
     * "null" is returned unchanged.
     */
    public String getSign(Context context) {

        return ((sign != null) && !sign.equals("") ? sign : context.getString((ResUtil
                .getString(context, "mtp_user_center_person_info_default_signature"))));
    }

    private String role;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getHeadImageUrl() {
        // A null or whitespace-only URL is written back into the field as an empty string, so
        // later reads see the normalized value.
        if (this.headImageUrl == null || this.headImageUrl.trim().equals("")) {
            headImageUrl= "";
        }
        return headImageUrl;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    private String sex;
    private String sign;
    private final String defaultHead="";

    public void setHeadImageUrl(String headImageUrl) {
        // Removes every backslash, so "a\/b" is stored as "a/b". The argument must not be null,
        // because replace is called on it.
        headImageUrl=headImageUrl.replace("\\","");
        this.headImageUrl = headImageUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }


    public void setSign(String sign) {
        this.sign = sign;
    }


    public void setUsername(String username) {
        this.username = username;
    }

    private int needCode=0;

    public int getNeedCode() {
        return needCode;
    }

    public void setNeedCode(int needCode) {
        this.needCode = needCode;
    }

    public GuluUserInfo() {
        role = "role";
        Clear();
    }

    /**
     * Leaves activate and needCode untouched.
     */
    public void Clear() {
        this.nickName = "";
        this.sex = "";
        this.sign = "";
        this.headImageUrl = "";
        this.username = "";
        role="";

    }
}
