/*
 * A lazily created singleton that builds its repository on first use and runs every log record
 * through one background thread, so records go out one at a time in the order they were saved.
 * Phone info takes one of two paths. If initPermissionApply ran first, the device data is gathered
 * and then uploaded. Otherwise it is uploaded straight away. Outcomes are only written to the log,
 * and nothing is returned to callers.
 */
package com.peltevan.presenter.statistics;

import android.app.Activity;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.statistics.impl.StatisticsRepositoryImpl;
import com.peltevan.presenter.statistics.request.StatisticsModel;
import com.peltevan.presenter.statistics.request.StatisticsRequestImpl;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.PhoneInfoRequestImpl;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.SystemUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the statistics: the device info once init is done, play online / offline and the
 * location. Log records are sent blocking, so they go out on a thread of their own; the results
 * are only logged.
 */
public class SkillStatisticsManager {
    /**
     * volatile, so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile SkillStatisticsManager mInstance;
    private StatisticsRepository mStatisticsRepository;
    private PhoneInfoRequestImpl mPhoneInfoRequest;
    /**
     * One thread runs the blocking log sends in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static SkillStatisticsManager getInstance() {
        if (mInstance == null) {
            synchronized (SkillStatisticsManager.class) {
                if (mInstance == null) {
                    mInstance = new SkillStatisticsManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * synchronized, so the executor thread and callers can't both create a repository.
     */
    private synchronized StatisticsRepository getRepository() {
        if (mStatisticsRepository == null) {
            mStatisticsRepository = new StatisticsRepositoryImpl(new StatisticsRequestImpl());
        }
        return mStatisticsRepository;
    }

    /**
     * The device info is read after the phone permission is asked for on this activity.
     */
    public void initPermissionApply(Activity activity) {
        mPhoneInfoRequest = new PhoneInfoRequestImpl(activity);
    }

    public void savePhoneInfo() {
        // Without an earlier initPermissionApply there is nothing to gather, so the upload runs at
        // once.
        if (mPhoneInfoRequest == null) {
            uploadPhoneInfo();
            return;
        }
        mPhoneInfoRequest.postPhoneInfo(new PhoneInfoRequestImpl.PhoneDataGetter() {
            @Override
            public void onGet(String phoneData) {
                LogUtil.log("phoneInfo->" + phoneData);
                uploadPhoneInfo();
            }
        });
    }

    private void uploadPhoneInfo() {
        getRepository().getPhoneInfo(new CallBack<String>() {
            @Override
            public void onSuccess(String s) {
                LogUtil.log("phoneInfo upload->" + s);
            }

            @Override
            public void onFail(String message) {
                LogUtil.log("phoneInfo upload fail->" + message);
            }

            @Override
            public void onConnectFail() {
                LogUtil.log("phoneInfo upload fail->net");
            }
        });
    }

    public void savePlayGame(boolean online) {
        // For both online and offline, the content is the current user's uid from MTCache.
        saveLog(online ? StatisticsModel.INFOTYPE_ONLINE : StatisticsModel.INFOTYPE_OFLINE,
                MTCache.getInstance().mtUserInfo.getUid());
    }

    public void saveLocation(Activity activity) {
        // The content is the device's IP address string from SystemUtil.
        saveLog(StatisticsModel.INFOTYPE_LOCATION, SystemUtil.getIpAddressString());
    }

    private void saveLog(final String infoType, String content) {
        final StatisticsModel model = new StatisticsModel();
        model.type = StatisticsModel.TYPE_STATISTICS;
        model.infoType = infoType;
        model.content = content;
        // The time is taken when the record is saved, not when the queued send runs.
        model.time = System.currentTimeMillis();
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // This call blocks until the reply arrives, which is why it runs on the executor
                // and not on the caller's thread.
                NetResponseBean result = getRepository().getLog(model);
                LogUtil.log("statistics " + infoType + "->" + result.code + " " + result.errorInfo);
            }
        });
    }
}
