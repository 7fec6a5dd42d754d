/*
 * Parses a pay-channel JSON reply into the passed-in NetResponseBean. A non-zero "code" copies the
 * code and "msg"; a zero code reads "data" as text and stores a PayChannelBean when parseThirdPay
 * recognizes it.
 */
package com.peltevan.domian.repository.convert.user;

import android.util.Log;

import com.peltevan.domian.repository.convert.BaseDataConvert;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.user.PayChannelBean;

import org.json.JSONObject;

public class UserPayChannelConvert extends BaseDataConvert<PayChannelBean> {
    @Override
    protected NetResponseBean<PayChannelBean> parse(String response, NetResponseBean netResponseBean) throws Exception {
        JSONObject mJSONObject = new JSONObject(response);
        Log.d("mtsdk", "parseNetResponseBean:" + response);
        PayChannelBean bean ;
        int code = mJSONObject.getInt("code");
        if (code != 0) {
            netResponseBean.code = code;
            netResponseBean.errorInfo = mJSONObject.getString("msg");
        } else {
            netResponseBean.code = 0;
            // The data value is read as a string here and parsed again inside parseThirdPay.
            String parseData = mJSONObject.getString("data");
            bean = parseThirdPay(parseData);
            if (bean!=null){
                netResponseBean.data = bean;
            }
        }

        return netResponseBean;
    }
    private PayChannelBean parseThirdPay(String parseData) throws Exception {
        PayChannelBean bean=null;
        JSONObject mData = new JSONObject(parseData);
        // Both keys are required; if either is missing the result is null and the response gets no
        // data. The whole data text is also kept in bean.data.
        if (mData.has("cid")&&mData.has("out_trade_no")){
            bean = new  PayChannelBean();
            bean.cid = mData.getInt("cid");
            bean.out_trade_no = mData.getString("out_trade_no");
            bean.data = parseData;
        }

        return bean;
    }
}
