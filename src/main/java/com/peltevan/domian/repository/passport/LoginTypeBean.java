/*
 * Mutable holder filled through setters by whoever builds the login request; loginType decides
 * which of the other fields matter, and any field not set stays null.
 */
package com.peltevan.domian.repository.passport;

import com.peltevan.presenter.model.overseas.ThirdLoginBean;

/**
 * One login request: the type (1 Google, 2 Twitter, 3 Facebook, 4 guest, 5 inherit code,
 * 6 account, 7 auto) and what that type sends.
 */
public class LoginTypeBean {
    /**
     * One of the codes 1 to 7 listed below; it is 0 until set.
     */
    private int loginType;
    /**
     * Provider sign-in result, for types 1 to 3.
     */
    private ThirdLoginBean thirdLoginBean;
    private String loginToken;
    /**
     * Used by type 5.
     */
    private String inheritCode;
    private String acc;
    private String pass;

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public ThirdLoginBean getThirdLoginBean() {
        return thirdLoginBean;
    }

    public void setThirdLoginBean(ThirdLoginBean thirdLoginBean) {
        this.thirdLoginBean = thirdLoginBean;
    }

    public String getLoginToken() {
        return loginToken;
    }

    public void setLoginToken(String loginToken) {
        this.loginToken = loginToken;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
    }

    /**
     * acc and pass can only be read here; this class gives no way to set them.
     */
    public String getAcc() {
        return acc;
    }

    public String getPass() {
        return pass;
    }
}
