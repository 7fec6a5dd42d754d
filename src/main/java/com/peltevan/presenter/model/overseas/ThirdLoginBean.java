package com.peltevan.presenter.model.overseas;

/**
 * A third-party sign-in result: the provider's user id, nickname, token and (Twitter) secret.
 */
public class ThirdLoginBean {
    public String userId;
    public String userNick;
    public String userToken;
    public String userSecret;
}
