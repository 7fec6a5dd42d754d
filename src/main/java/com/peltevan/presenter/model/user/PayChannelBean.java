package com.peltevan.presenter.model.user;

/**
 * The order the pay check made: channel id, the server's trade number and the raw data.
 */
public class PayChannelBean {
    public int cid;
    public String out_trade_no;
    public String data;
}
