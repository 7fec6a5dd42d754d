/*
 * Parses a bind reply: on code 0 the data is the integer state from the nested data object, or
 * null when the raw text lacks "state"; on any other code the bean gets code -1 and the server
 * msg.
 */
package com.peltevan.domian.repository.convert.bind;

import com.peltevan.domian.repository.convert.BaseDataConvert;
import com.peltevan.domian.repository.convert.DataParser;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.storage.util.LogUtil;

import org.json.JSONObject;

public class BindDataConvert extends BaseDataConvert {

    @Override
    protected NetResponseBean parse(String response, NetResponseBean responseBean) throws Exception {
        LogUtil.log("bindResult->" + response);
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.getInt("code");
        String msg = jsonObject.getString("msg");
        responseBean.code = code;
        if (code == 0) {
            // This is a plain substring test on the whole response, so "state" appearing anywhere
            // in the text, not only as a key, sends parsing into the data object.
            if (response.contains("state")) {
                responseBean.data = parseResponse(jsonObject);
            } else {
                responseBean.data = null;
            }
        } else {
            responseBean.code = -1;
            responseBean.errorInfo = msg;
        }
        return responseBean;
    }

    public Integer parseResponse(JSONObject json) throws Exception {
        JSONObject data = json.getJSONObject("data");
        DataParser parser = new DataParser(data);
        // A missing state gives 0 through DataParser, but a missing data object throws and ends as
        // code -1 in parseResponse.
        return parser.getInt("state");

    }


}
