package com.peltevan.domian.iterator;

/**
 * Description: 网络请求抽象
 */
public interface Iterator {
    /**
     * 对网络请求进行封装
     */
    void execute();

    /**
     * 对网络请求回调处理
     *
     * @param response
     */
    void iterPesponse(String response);
}
