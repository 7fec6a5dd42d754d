/*
 * Generic reply holder filled by the converters: code 0 means success, otherwise errorInfo carries
 * the server message.
 */
package com.peltevan.domian.repository.passport;

public class NetResponseBean<T> {
    public static final int NET_ERROR = -100;
    public int code = 0;
    public int check=0;
    public String errorInfo = "";
    public T data = null;

    public NetResponseBean(int code, String errorInfo) {
        this.code = code;
        this.errorInfo = errorInfo;
    }

    public NetResponseBean() {
    }
}
