package com.peltevan.presenter.model.passport;

/**
 * What the init reply switches on for this app: the floating button, camera, G, and the notice.
 */
public class InitBean {
    public boolean mShowFloat;
    public boolean mShowCamera;
    public boolean mShowG;
    public String mNotice;
}
