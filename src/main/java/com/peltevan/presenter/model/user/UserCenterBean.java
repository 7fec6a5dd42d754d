/*
 * Plain holder for a user's balance and bound phone and email values.
 */
package com.peltevan.presenter.model.user;

public class UserCenterBean {
    public int balance;
    public String bindPhone;
    public String bindFullPhone;
    public String bindEmail;
    public String bindRealEmail;
}
