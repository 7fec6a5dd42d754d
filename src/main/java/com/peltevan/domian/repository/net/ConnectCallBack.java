/*
 * Result hook for a request: the raw reply text, or a network failure.
 */
package com.peltevan.domian.repository.net;

public interface ConnectCallBack {
    void onResponse(String data);
    void onNetError();

}
