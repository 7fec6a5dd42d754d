/*
 * Abstract fragment base that adds the loading, network-error and dialog calls of the view
 * contract; each of these methods here has an empty body, so a subclass must override them to have
 * any effect.
 */
package com.peltevan.view;

import android.app.Dialog;

import com.peltevan.view.base.BaseFragment;
import com.peltevan.view.util.MTPDialog;

public abstract class BaseViewFragment extends BaseFragment implements IView {
    private String netErrorTip, BtnTextYes;
    private MTPDialog mtpDialog = null;
    protected Dialog mLoadingDialog;


    public void showLoading() {
    }

    public void hideLoading() {
    }

    public void showNetError() {
    }

    public void showDialog(String content, String butText) {
    }

}
