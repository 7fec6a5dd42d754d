/*
 * Displays a code fetched through NGLPSDK.getInheritCode and lets the user copy it or go back. The
 * code is requested on every resume. Results arrive on the EventBus: success hides the loading
 * indicator and fills the text, while failure hides it and shows a net_error toast. The fragment
 * registers with the bus in onActivityCreated and unregisters in onDestroy.
 */
package com.peltevan.overseas_page.view.fragment;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.overseas_page.utils.LoadingUtil;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;

/**
 * Requests an inherit code each time the page resumes and shows it once event 15 arrives. A long
 * press copies it.
 */
public class CreateInheritCodeFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ImageView mNavBack;
    private TextView mInheritCode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_create_inherit"),container,false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onActivityCreated runs before onResume, so the bus is already listening when the first
        // code request goes out.
        EventBus.getInstance().register(this);
        mNavBack = (ImageView) view.findViewById(ResUtil.getId("nav_back"));
        mNavBack.setOnClickListener(this);
        mInheritCode = (TextView) view.findViewById(ResUtil.getId("inherit_code"));
        mInheritCode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Copies the displayed text as plain text. If pressed before a result arrives, the
                // field is still blank and an empty string is copied.
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // 将文本内容放到系统剪贴板里。
                cm.setText(mInheritCode.getText().toString());
                Toast.makeText(getActivity(),ResUtil.getStringToString("inherit_copy"),Toast.LENGTH_SHORT).show();
                // Returning false leaves the long press unconsumed, so other long-click handling
                // on the view can still run.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the field and asks for the code on every resume, so it stays blank until event
        // 15 sets it again.
        mInheritCode.setText("");
        NGLPSDK.getInstance().getInheritCode(getActivity());
    }

    @Override
    public void onClick(View view) {
        if(view == mNavBack){
            MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
            // The cast requires the host activity to be MTPUsercenterRootActivity.
            activity.backPrePage();
        }
    }

    public void onEventUI(EventStatus event) {
        // Both outcomes hide the loading indicator, but only success changes the text. After a
        // failure the field stays blank from onResume.
        if(event.getEventStatus() == EventStatus.INHERIT_GET_SUCCESS){
            LoadingUtil.hideLoading();
            mInheritCode.setText(event.getInheritCode());
        } else if(event.getEventStatus() == EventStatus.INHERIT_GET_FAILURE) {
            Toast.makeText(getActivity(), ResUtil.getStringToString("net_error"), Toast.LENGTH_SHORT).show();
            LoadingUtil.hideLoading();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }
}
