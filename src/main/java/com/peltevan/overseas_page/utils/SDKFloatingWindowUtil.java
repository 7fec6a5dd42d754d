/*
 * Process-wide singleton that forwards show, hide, query, clear and destroy calls to one Buoy
 * floating button. init must run first, since every other method dereferences _floatButton. Show,
 * hide, query and destroy swallow exceptions, but clearFloatInfo does not. After
 * destoryFloatWindow the field is null until init is called again.
 */
package com.peltevan.overseas_page.utils;

import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.PhoneInfoUtil;
import com.peltevan.view.Buoy;

/**
 * 悬浮球管理类
 *
 */
public class SDKFloatingWindowUtil {

    private static SDKFloatingWindowUtil mInstance;
    private PhoneInfoUtil mPhoneInfoUtil ;

    /**
     *  悬浮球
     */
    private Buoy _floatButton;

    private SDKFloatingWindowUtil() {
    }

    /**
     * Lazily creates the single instance; the second null check inside the lock keeps two threads
     * that both saw null from each constructing one.
     */
    public static SDKFloatingWindowUtil getInstance() {
        if (null == mInstance) {
            synchronized(SDKFloatingWindowUtil.class) {
                if (null == mInstance) {
                    mInstance = new SDKFloatingWindowUtil();
                }
            }
        }
        return mInstance;
    }

    public void init(Buoy pFloatButton, PhoneInfoUtil pPhoneInfoUtil) {
        _floatButton = pFloatButton;
        _floatButton.init();
        mPhoneInfoUtil = pPhoneInfoUtil;
    }

    public void showFloatWindow() {
        // The button appears only when the config flag is on and the cached state says logged in
        // and not mid-login; otherwise the call does nothing.
        if (MtConfig.isShowFloat) {
            try {
                if (MTCache.getInstance().isLogin && !MTCache.getInstance().isLogining) {
                    _floatButton.showFloating();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hideFloatWindow() {
        try {
            _floatButton.hideFloating();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearFloatInfo() {
        _floatButton.clearFloatLocation();
    }

    /**
     * Returns false when the button call throws, which includes _floatButton being null before
     * init or after destroy.
     */
    public boolean getIsFloatingShowing() {
        boolean result = false;
        try {
            result = _floatButton.getIsFloatingShowing();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public void destoryFloatWindow() {
        try {
            _floatButton.destroyFloating();
        } catch (Exception e) {
        }
        // Cleared even when destroyFloating threw, so a failed destroy still drops the reference.
        _floatButton = null;
    }

}
