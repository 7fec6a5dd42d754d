/*
 * Turns a raw response string into a NetResponseBean: parseResponse creates an empty bean and lets
 * the subclass's parse fill code, error text and data. If parse throws, the exception is logged
 * and the fresh bean gets code -1 with a localized "try later" message, so a parse failure yields
 * a bean rather than an exception.
 */
package com.peltevan.domian.repository.convert;

import com.peltevan.domian.repository.passport.NetResponseBean;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

/**
 * Description:data converter
 */
public abstract class BaseDataConvert<T> {

    public int code = 0;
    public String errorInfo;

    public NetResponseBean<T> parseResponse(String response) {
        NetResponseBean<T> bean = new NetResponseBean<>();
        try {
            bean = parse(response, bean);
        } catch (Exception e) {
            HandleException.printException(e);
            // The fallback text is looked up through the application context cached in MTCache, so
            // this path needs that context to be set.
            String errmsg = MTCache.getInstance().mApplicationContext.getResources().getString(ResUtil.getString("gulu_unknow_wrong_try_later"));
            bean.code = -1;
            bean.errorInfo = errmsg;
        }
        return bean;
    }

    /**
     * parse
     *
     * @param response json string
     * @param responseBean responseBean
     * @return T
     * @throws Exception Exception
     */
    protected abstract NetResponseBean<T> parse(String response, NetResponseBean responseBean) throws Exception;

}
