package com.peltevan.domian.repository.callback;

public interface CallBack<T> {

    /**
     * success result
     *
     * @param t result
     */
    void onSuccess(T t);

    /**
     * fail result
     *
     * @param message string
     */
    void onFail(String message);

    void onConnectFail();
}
