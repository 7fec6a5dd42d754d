/*
 * Builds and sends the signed recharge request for a purchase. mtPayCheck puts the order fields
 * into a JSON object, signs it through SignMaker with type 2, splits the signed query string back
 * into a map and sends it through PayService. The result comes back through ConnectCallBack. When
 * a coupon-style item is paid, payByCoupon first builds a second signed query. It stores that
 * query URL-encoded in encodeExtra, and mtPayCheck sends it as extend_p, so that field carries a
 * whole nested request.
 */
package com.peltevan.storage.user;

import android.app.Activity;
import android.text.TextUtils;

import com.peltevan.domian.repository.net.ConnectCallBack;
import com.peltevan.domian.repository.net.user.PayProductRequest;
import com.peltevan.mtsdk.model.MtConfig;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.passport.util.PayService;
import com.peltevan.storage.util.SignMaker;
import com.peltevan.storage.util.retrofit.NetWorkUtil;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 钩带获取收银台支付信息
 */
public class PayProductRequestImpl  implements PayProductRequest {

    private static final String encode = "utf-8";
    private String PAY_RESPONSE = "{\"code\":$$$1,\"msg\":\"$$$2\",\"data\":{\"result\":\"success\"}}";
    private Activity mActivity;
    private PayService mPayService;
    /**
     * Shared between the two methods: payByCoupon writes it and mtPayCheck reads it. That only
     * works because both run in sequence on the same instance.
     */
    String encodeExtra = "";

    /**
     * The pay service is created once here and reused for every request this instance sends.
     */
    public PayProductRequestImpl(Activity activity) {
        this.mActivity = activity;
        this.mPayService = NetWorkUtil.getInstance().crteatePayService(PayService.class);
    }

    @Override
    public void mtPayCheck(String serverName, String productId, String productName, int price, String tradeNo, String notifyUrl, String para, boolean payItem, double finalAmount, int cid, ConnectCallBack callback) {
        // Cleared first so an extend_p value from an earlier call is not sent again when payItem
        // is false.
        encodeExtra = "";
        String pName;
        if (TextUtils.isEmpty(productName)) {
            // The cast truncates the amount. For example, 99.9 becomes "99", followed by the
            // coin-unit and coupon-unit strings.
            pName = (int) finalAmount + MTCache.getInstance().mApplicationContext.getString(ResUtil.getString("mtp_defines_charge_game_coin_unit"))
                    + MTCache.getInstance().mApplicationContext.getString(ResUtil.getString("mtp_defines_charge_game_coupon_unit"));
        } else {
            pName = productName;
        }
        // The value payByCoupon returns is ignored. Its effect is encodeExtra, which is read
        // below, so this call has to run before the extend_p put. It receives the original
        // productName, not pName.
        if (payItem){
            payByCoupon(serverName, productId, productName, price, tradeNo, notifyUrl, para, false);
        }

        JSONObject data = new JSONObject();

        try {
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
            data.put("method", "get");
            data.put("rid", MTCache.getInstance().mtUserInfo.getRid());

            data.put("cid", cid);
            data.put("tid", 1);
            data.put("pid", -1);
            data.put("pname", pName);
            data.put("eid", 1);

            // The amount is sent as one tenth of finalAmount. For example, 500 gives 50.0 for both
            // amount and ramount.
            data.put("amount", finalAmount / 10.0);
            data.put("ramount", finalAmount / 10.0);

            data.put("ip", SystemUtil.getIpAddressString());
            data.put("fromsite", MtConfig.mtAppId);

            data.put("extend_p", encodeExtra);
            data.put("buyaccount", "1");
        } catch (JSONException e) {
            HandleException.printException(e);
        }

        // Sign type 2 adds rid, merchant_name, timestamp, signature_method and signature. The
        // signature is an MD5 over the sorted fields followed by the user's ik and bk.
        String payUrl = SignMaker.getSignData(data, 2);

        // The split on & and = keeps extend_p whole, because URLEncoder has already turned the
        // nested query's & and = into %26 and %3D.
        Map<String, Object> queryMap = SignMaker.stringToMap(payUrl);
        Call<ResponseBody> init = mPayService.checkPayInfo(queryMap);

        callBack(init,callback);

    }

    /**
     * Sends the call asynchronously. A 2xx response passes its body text to onResponse. A non-2xx
     * status, a failure while reading the body, or a transport failure each end in onNetError, so
     * the caller gets exactly one of the two callbacks.
     */
    private void callBack(Call<ResponseBody> call,ConnectCallBack callBack) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String result = response.body().string();
                        callBack.onResponse(result);
                    }else{
                        callBack.onNetError();
                    }
                } catch (Exception e) {
                    HandleException.printException(e);
                    callBack.onNetError();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callBack.onNetError();
            }
        });
    }

    /**
     * With construction true, returns only the signed query. Otherwise it prefixes
     * function_name=internalchargenotify&, stores the URL-encoded result in encodeExtra and
     * returns the plain string. If a JSON or encoding error occurs, it returns whatever url held
     * at that point, and encodeExtra keeps its previous value.
     */
    private String payByCoupon(String serverName, String productId, String productName, int price, String tradeNo, String notifyUrl, String para, boolean construction) {

        String url = "";
        JSONObject data = new JSONObject();
        try {
            data.put("lk", MTCache.getInstance().mtUserInfo.getLk());
            data.put("rid", MTCache.getInstance().mtUserInfo.getRid());
            data.put("appid", MtConfig.mtAppId);
            data.put("channel_name", MtConfig.mtAppChannel);
            data.put("region", serverName);
            data.put("product_id", productId);
            data.put("product_name", productName);
            data.put("count", price);
            data.put("out_trade_no", tradeNo);
            data.put("notify_url", notifyUrl);
            data.put("para", para);
            data.put("ip", SystemUtil.getIpAddressString());

            if (construction) {
                // Sign type 2 also adds rid, merchant_name, timestamp, signature_method and
                // signature to data before it is serialized.
                url = SignMaker.getSign(data, 2);
            } else {
                //内部充值
                url = "function_name=internalchargenotify&";
                url += SignMaker.getSign(data, 2);
                encodeExtra = URLEncoder.encode(url, "utf-8");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return url;
    }

    @Override
    public void onPaySeuccess(String packageName, String token, String productSku, ConnectCallBack callBack) {}


}
