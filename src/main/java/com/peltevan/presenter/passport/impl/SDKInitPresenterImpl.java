package com.peltevan.presenter.passport.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.passport.InitRepository;
import com.peltevan.mtsdk.core.interfaces.MTSDKCallback;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.prepare.init.InitPrepare;
import com.peltevan.presenter.model.passport.InitBean;
import com.peltevan.presenter.passport.SDKInitPresenter;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.passport.InitView;

/**
 * SDK init: prepares the SDK, asks the server to accept the app, and posts EventStatus 0 on
 * success or 1 with the reason. The callback is stored first, so a failure can reach it, and the
 * resources, device id and user info before any request, as the signer reads them.
 */
public class SDKInitPresenterImpl implements SDKInitPresenter {
    private InitPrepare mInitPrepare;
    private InitView mInitView;
    private MTSDKCallback mCallback;
    private InitRepository<InitBean> mInitRepository;

    public SDKInitPresenterImpl(InitPrepare initPrepare, InitView initView, MTSDKCallback callback, InitRepository initRepository) {
        mInitPrepare = initPrepare;
        mInitView = initView;
        mCallback = callback;
        mInitRepository = initRepository;
    }

    @Override
    public void init() {
        MTCache.getInstance().mMTSDKCallback = mCallback;
        mInitPrepare.initResourceGetter();
        mInitPrepare.initLifeListener();
        mInitPrepare.initPermissionGet();
        mInitPrepare.initNodeLog(mCallback);
        mInitPrepare.initCrashCatch();
        try {
            mInitPrepare.initSDKConfig(mCallback);
        } catch (Exception e) {
            HandleException.printException(e);
            fail(e.getMessage());
            return;
        }
        mInitPrepare.initLanguage();
        mInitPrepare.initFloatWindow();
        mInitRepository.sdkInit(new CallBack<InitBean>() {
            @Override
            public void onSuccess(final InitBean bean) {
                // The reply comes on a network thread; the view and the phone permission request
                // need the main thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        initSuccess(bean);
                    }
                });
            }

            @Override
            public void onFail(String message) {
                fail(message);
            }

            @Override
            public void onConnectFail() {
                fail(ResUtil.getStringToString("net_error"));
            }
        });
    }

    private void initSuccess(InitBean bean) {
        MTCache.getInstance().mInitBean = bean;
        MTCache.getInstance().isInit = true;
        MtConfig.isInit = true;
        if (!TextUtils.isEmpty(bean.mNotice)) {
            mInitView.showNotice(bean.mNotice);
        }
        mInitView.initSuccess();
        // Statistics are signed with the ik the init reply brought.
        mInitPrepare.installG();
        EventBus.getInstance().post(new EventStatus(EventStatus.INIT_SUCCESS));
    }

    private void fail(String message) {
        mInitView.initFail();
        EventBus.getInstance().post(new EventStatus(EventStatus.INIT_FAILURE, message));
    }
}
