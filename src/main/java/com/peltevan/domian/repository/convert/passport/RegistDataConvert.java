/*
 * Checks a registration reply only for failure: a nonzero code copies code and msg into the bean,
 * while code 0 returns it with no data set.
 */
package com.peltevan.domian.repository.convert.passport;

import com.peltevan.domian.repository.convert.BaseDataConvert;
import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.presenter.model.passport.RegistBean;

import org.json.JSONObject;

/**
 * Description:data format
 */
public class RegistDataConvert extends BaseDataConvert<RegistBean> {

    @Override
    protected NetResponseBean<RegistBean> parse(String response, NetResponseBean responseBean) throws Exception {

        RegistBean mRegistBean = new RegistBean();

        JSONObject jsonObject = new JSONObject(response);
        // A missing code, or a missing msg on failure, throws and is reported by parseResponse as
        // code -1 with the generic message.
        int code = jsonObject.getInt("code");
        if (code != 0) {
            String msg = jsonObject.getString("msg");
            responseBean.code = code;
            responseBean.errorInfo = msg;
        }

        return responseBean;
    }
}
