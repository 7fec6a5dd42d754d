/*
 * View contract for a payment screen: supplies pay info and the host Activity, and can close
 * itself.
 */
package com.peltevan.view.overseas;

import android.app.Activity;

import com.peltevan.mtsdk.model.MtPayInfo;
import com.peltevan.view.IView;

public interface PayView extends IView {
    MtPayInfo getPayInfo();
    Activity getRootActivity();
    void finishAct();
}
