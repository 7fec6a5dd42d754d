/*
 * Runs a Google Play purchase for the product the PayView describes. payProduct first asks the
 * repository to check and register the order. On success it consumes any earlier purchase of the
 * same product and then starts the billing flow. When a purchase completes, it consumes the new
 * purchase, reports it to the server and posts an order certificate on the EventBus. Results reach
 * listeners as EventStatus codes before the view is finished, and failed consumptions are counted
 * in local storage.
 */
package mtp.morningtec.com.overseas.presenter;

import com.peltevan.domian.repository.callback.CallBack;
import com.peltevan.domian.repository.user.PayProductRepository;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.presenter.model.user.OrderInfo;
import com.peltevan.presenter.model.user.PayChannelBean;
import com.peltevan.presenter.user.PayProductPresenter;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.LogUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;
import com.peltevan.view.overseas.PayView;

import mtp.morningtec.com.overseas.presenter.util.GooglePayUtil;
import mtp.morningtec.com.overseas.presenter.util.googlepay.IabHelper;
import mtp.morningtec.com.overseas.presenter.util.googlepay.IabResult;
import mtp.morningtec.com.overseas.presenter.util.googlepay.Purchase;

/**
 * description：支付逻辑处理
 */

public class PayProductPresenterImpl implements PayProductPresenter {

    private PayProductRepository mPayProductRepository;
    private PayView mPayView;

    /**
     * Local-storage key holding, as a decimal string, how many completed purchases could not be
     * consumed.
     */
    private static final String PRODUCT_CONSUMES = "PRODUCT_CONSUMES";
    private static final String UNCONSUMED = "UNCONSUMED";
    public PayProductPresenterImpl(PayProductRepository payProductRepository,PayView payView){
        this.mPayProductRepository = payProductRepository;
        this.mPayView = payView;
    }

    @Override
    public void payProduct() {

        // Every order field is read afresh from the view's PayInfo, and the price fills two
        // argument positions. The server's out_trade_no in the returned PayChannelBean later ties
        // the Google purchase to this order.
        mPayProductRepository.mtPayCheck(this.mPayView.getPayInfo().getServerName(),
                this.mPayView.getPayInfo().getProductId(),
                this.mPayView.getPayInfo().getProductName(),
                this.mPayView.getPayInfo().getPrice(),
                this.mPayView.getPayInfo().getTradeNo(),
                this.mPayView.getPayInfo().getNotifyUrl(),
                this.mPayView.getPayInfo().getExtra(),
                true,
                this.mPayView.getPayInfo().getPrice(),
                11,
                new CallBack<PayChannelBean>() {
                    @Override
                    public void onSuccess(PayChannelBean data) {
                        try {
                            // Consumption must come first because Google Play will not sell a
                            // consumable again while a purchase of it is still owned. The server
                            // order number is carried along for the certificate.
                            checkProductConsumed(PayProductPresenterImpl.this.mPayView.getPayInfo().getProductId(), data);
                        } catch (Exception e) {
                            HandleException.printException(e);
                        }
                    }

                    @Override
                    public void onFail(String errorInfo) {
                        // Clears the shared in-progress flag in the MTCache singleton, then
                        // reports failure code 10 with the server's message.
                        MTCache.getInstance().isPaying = false;
                        EventBus.getInstance().post(new EventStatus(10,errorInfo));
                        mPayView.finishAct();
                    }

                    @Override
                    public void onConnectFail() {
                        MTCache.getInstance().isPaying = false;
                        // Network failure uses the same code 10, with the localised net_error text
                        // in place of a server message.
                        EventBus.getInstance().post(new EventStatus(10, ResUtil.getStringToString("net_error")));
                        mPayView.finishAct();
                    }
                } );
    }


    /**
     * 支付成功
     */
    private void onPaySuccess(String packageName,String token,String productSku) {
        // Reports the purchase token to the server. The result is not acted on, so the purchase
        // flow does not wait for it.
        mPayProductRepository.onPaySeuccess(packageName,token,productSku, new CallBack<String>() {
            @Override
            public void onSuccess(String data) {

            }

            @Override
            public void onFail(String errorInfo) {

            }

            @Override
            public void onConnectFail() {

            }
        });
    }

    private void googlePay(final String tranNo) {
        // The billing result arrives on this listener, and isPaying is cleared first whatever the
        // outcome.
        GooglePayUtil.getInstance().startBuy(this.mPayView.getRootActivity(),this.mPayView.getPayInfo().getProductId(),new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                MTCache.getInstance().isPaying = false;
                LogUtil.logd("mtsdk","IabResult:"+result.isSuccess()+",ErrorInfo:"+result.toString());
                if (result.isSuccess()) {
                    // Consumption starts before the server report and the success post, and its
                    // outcome does not hold them back; a failed consume is only counted.
                    googleConsume(info);
                    onPaySuccess(info.getPackageName(),info.getToken(),info.getSku());
                    // Code 9 carries the OrderInfo certificate built from the server order number
                    // and the Google purchase.
                    EventBus.getInstance().post(new EventStatus(9, createCertificate(tranNo,info)));
                }else{
                    if(result.getResponse()==-1005){
                        EventBus.getInstance().post(new EventStatus(11));
                    }else{
                        EventBus.getInstance().post(new EventStatus(11));
                    }
                }
                // Runs on success and failure alike, so the payment screen closes after the result
                // is posted.
                mPayView.finishAct();
            }
        });
    }

    /**
     * Merges session data (lk from the logged-in user, the app id from MtConfig) with the
     * purchase. orderid is the server order number, tradeno is Google's own order id, and
     * timestamp is local epoch milliseconds at build time.
     */
    private OrderInfo createCertificate(String tranNo, Purchase purchase) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.lk = MTCache.getInstance().mtUserInfo.getLk();
        orderInfo.orderid = tranNo;
        orderInfo.packageName = this.mPayView.getRootActivity().getPackageName();
        orderInfo.pid = MtConfig.mtAppId;
        orderInfo.productId = purchase.getSku();
        orderInfo.purchaseToken = purchase.getToken();
        orderInfo.tradeno = purchase.getOrderId();
        orderInfo.timestamp = System.currentTimeMillis();
        return orderInfo;
    }

    /**
     * Asks GooglePayUtil to consume productId before buying. The billing flow starts with the
     * server order number only when that succeeds; otherwise code 11 is posted and the view is
     * closed.
     */
    private void checkProductConsumed(final String productId, final PayChannelBean bean) {
        GooglePayUtil.getInstance().consumeProduct(productId, new GooglePayUtil.ConsumeCallBack() {
            @Override
            public void success() {
                googlePay(bean.out_trade_no);
            }

            @Override
            public void fail() {
                EventBus.getInstance().post(new EventStatus(11));
                mPayView.finishAct();
            }
        });
    }

    /**
     * A failed consume is recorded for later rather than failing a purchase that has already been
     * paid.
     */
    private void googleConsume(Purchase info) {
        GooglePayUtil.getInstance().consumeProduct(info, new GooglePayUtil.ConsumeProductListener() {
            @Override
            public void consumeSuccess() {
            }

            @Override
            public void consumeFail() {
                saveUnConsume();
            }
        });
    }

    /**
     * Increments the stored counter. An empty value starts it at "1", "2" becomes "3", and an
     * unparsable value is reset to "1".
     */
    private void saveUnConsume() {
        String num = Utils.getValue(this.mPayView.getRootActivity(), PRODUCT_CONSUMES);
        if ("".equals(num)) {
            Utils.saveValue(this.mPayView.getRootActivity(), PRODUCT_CONSUMES, "1");
        } else {
            try {
                int conume = Integer.parseInt(num);
                conume++;
                Utils.saveValue(this.mPayView.getRootActivity(), PRODUCT_CONSUMES, conume + "");
            } catch (Exception e) {
                e.printStackTrace();
                Utils.saveValue(this.mPayView.getRootActivity(), PRODUCT_CONSUMES, "1");
            }
        }
    }

    /**
     * Reads the counter back, giving 0 when the stored value is empty or unparsable.
     */
    private int getUnConsumeNum() {
        int i = 0;
        String num = Utils.getValue(this.mPayView.getRootActivity(), PRODUCT_CONSUMES);
        if (!"".equals(num)) {
            try {
                i = Integer.parseInt(num);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return i;
    }


}
