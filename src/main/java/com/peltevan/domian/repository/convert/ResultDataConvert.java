/*
 * Reduces a generic result reply to success or failure: code 0 gives data "success", and any other
 * code is copied with the server's msg as error text.
 */
package com.peltevan.domian.repository.convert;

import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.storage.util.LogUtil;

import org.json.JSONObject;

/**
 * Description:data converter
 */
public class ResultDataConvert extends BaseDataConvert<String> {

    @Override
    protected NetResponseBean parse(String response, NetResponseBean responseBean) throws Exception {

        JSONObject jsonObject = new JSONObject(response);
        LogUtil.logd("mtsdk", "parseUserCenter:" + response);
        // A missing code, or a missing msg on failure, throws here, and parseResponse then reports
        // code -1 with the generic message.
        int code = jsonObject.getInt("code");

        if (code != 0) {
            responseBean.code = code;
            responseBean.errorInfo = jsonObject.getString("msg");
        } else {
            responseBean.code = 0;
            responseBean.data = "success";
        }
        return responseBean;
    }
}
