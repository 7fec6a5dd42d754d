/*
 * Inflates and scales a feedback form with email and content inputs, a submit button and a close
 * icon. The close icon and submit button are wired to this fragment's click handler.
 */
package com.peltevan.overseas_page.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class CustomerServiceFragment extends Fragment implements View.OnClickListener {

    private View view;
    private ImageView mNavClose;
    private EditText mInputEmail;
    private EditText mInputContent;
    private Button mFeedbookSubmit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_customer_service"),container,false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are found from the root kept by onCreateView, so this lookup depends on
        // onCreateView having run first, which the fragment lifecycle guarantees.
        mNavClose = (ImageView) view.findViewById(ResUtil.getId("nav_close"));
        mNavClose.setOnClickListener(this);
        mInputEmail = (EditText) view.findViewById(ResUtil.getId("input_email"));
        mInputContent = (EditText) view.findViewById(ResUtil.getId("input_content"));
        mFeedbookSubmit = (Button) view.findViewById(ResUtil.getId("feedbook_submit"));
        mFeedbookSubmit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }
}
