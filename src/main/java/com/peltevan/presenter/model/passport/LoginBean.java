package com.peltevan.presenter.model.passport;

import com.peltevan.mtsdk.model.GuluUserInfo;
import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.storage.MTCache;

/**
 * The account a login reply describes; both parts exist from construction on, as the converter
 * fills them field by field.
 */
public class LoginBean {
    public MTUserInfo mtUserInfo = new MTUserInfo(MTCache.getInstance().mApplicationContext);
    public GuluUserInfo guluUserInfo = new GuluUserInfo();
}
