/*
 * Carries one event's status code plus an optional payload, which is either a text value whose
 * meaning depends on the code or an order. The text constructor puts the text into exactly one
 * field: lk for LOGIN_SUCCESS, inheritCode for INHERIT_GET_SUCCESS and error for every other code.
 * A reader should use the getter that matches the status, because the other text fields stay null.
 */
package com.peltevan.utils.observer;

import com.peltevan.presenter.model.user.OrderInfo;

/**
 * desc: 事件传送当前的状态
 */

public class EventStatus{
    /**
     * The ordinary codes run as consecutive ints from 0 to 16, and the text constructor singles
     * out only 2 and 15.
     */
    public static final int INIT_SUCCESS = 0;
    public static final int INIT_FAILURE = 1;
    public static final int LOGIN_SUCCESS = 2;
    public static final int THIRD_LOGIN_SUCCESS = 3;
    public static final int LOGIN_FAILURE = 4;
    public static final int AUTO_LOGIN_FAILURE = 5;
    public static final int LOGOUT = 6;
    public static final int BIND_SUCCESS = 7;
    public static final int BIND_FAILURE = 8;
    public static final int PAY_SUCCESS = 9;
    public static final int PAY_FAILURE = 10;
    public static final int PAY_CANCEL = 11;
    public static final int UNBIND_SUCCESS = 12;
    public static final int UNBIND_FAILURE = 13;
    public static final int CODE_FAILURE = 14;
    public static final int INHERIT_GET_SUCCESS = 15;
    public static final int INHERIT_GET_FAILURE = 16;

    /**
     * This code is negative and sits outside the 0 to 16 run, so the text constructor treats it
     * like any other code and stores its text in error.
     */
    public static final int  INHERIT_LOGIN_FAILURE = -101;

    private String lk;
    private String inheritCode;
    private String error;
    private OrderInfo orderInfo;
    private int eventStatus;


    public EventStatus(int eventStatus, String text) {
        this.eventStatus = eventStatus;
        // For example, new EventStatus(THIRD_LOGIN_SUCCESS, "x") stores "x" in error, not lk,
        // because only code 2 fills lk.
        if(eventStatus==LOGIN_SUCCESS)lk=text;
        else if (eventStatus==INHERIT_GET_SUCCESS) inheritCode=text;
        else this.error = text;

    }

    public EventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public EventStatus(int eventStatus,OrderInfo orderInfo) {
        this.eventStatus = eventStatus;
        this.orderInfo=orderInfo;
    }

    public String getInheritCode() {
        return inheritCode;
    }

    public void setInheritCode(String inheritCode) {
        this.inheritCode = inheritCode;
    }

    public String getLk() {
        return lk;
    }

    public void setLk(String lk) {
        this.lk = lk;
    }

    public OrderInfo getOrderInfo() {
        return orderInfo;
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    public int getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(int eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
