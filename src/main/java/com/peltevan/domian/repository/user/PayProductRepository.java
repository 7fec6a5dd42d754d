package com.peltevan.domian.repository.user;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.presenter.model.user.PayChannelBean;

/**
 * Payment operations for the SDK; every method reports asynchronously through the given callback
 * instead of returning a value.
 */
public interface PayProductRepository {

    /**
     * 认证支付渠道
     *
     * @param serverName     服务器名称
     * @param channelCode    渠道码
     * @param bbGameName     游戏名称
     * @param platform       平台
     * @param cpOrderSN      cp订单号
     * @param cpCallbackUrl  cp回调地址
     * @param cpData         cp回调信息
     * @param isProductGoods 是否是道具商品
     * @param bbGold         金额
     * @param cUid           用户ID
     */
    void mtPayCheck(String serverName, String channelCode, String bbGameName, int platform, String cpOrderSN, String cpCallbackUrl, String cpData, boolean isProductGoods, double bbGold, int cUid, CallBack<PayChannelBean> callBack);

    /**
     * 在购买商品成功后通知服务器
     *
     * @param packageName 包名
     * @param purchaseID  购买成功获取到的TOKEN
     * @param goodsID     商品ID
     */
    void onPaySeuccess(String packageName, String purchaseID, String goodsID, CallBack<String> callBack);
}
