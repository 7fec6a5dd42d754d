/*
 * Shows a two-button box inflated from fragment_unbind_box and reacts to the buttons in onClick.
 * The cancel button returns to the previous page through the hosting MTPUsercenterRootActivity.
 */
package com.peltevan.overseas_page.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class UnBindHintFragment extends Fragment implements View.OnClickListener {

    private Button mBtnConfirm, mBtnCancel;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_unbind_box"), container, false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // view was assigned in onCreateView, which runs before onActivityCreated, so the lookups
        // here find the inflated layout.
        mBtnConfirm = (Button) view.findViewById(ResUtil.getId("btn_confirm"));
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = (Button) view.findViewById(ResUtil.getId("btn_cancel"));
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnConfirm) {

        } else if (v == mBtnCancel) {
            // The cast requires the host to be MTPUsercenterRootActivity; any other activity would
            // throw a ClassCastException.
            MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
            activity.backPrePage();
        }
    }
}
