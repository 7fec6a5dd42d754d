/*
 * Takes a code on a login screen hosted by LoginActivity and passes it to NGLPSDK.inheritLogin
 * after local checks. The back icon hides the keyboard and returns the host to its MAIN_LOGIN
 * state. The input is cleared whenever view state is restored, and error messages are written to a
 * text line under the field.
 */
package com.peltevan.overseas_page.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.overseas_page.view.activity.LoginActivity;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class InheritFragment extends Fragment implements View.OnClickListener {

    private View view;
    private EditText mInputInherit;

    private Button mLoginSubmit;
    private TextView mInheritError;
    private ImageView mIvBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_inherit"),container,false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIvBack = (ImageView) view.findViewById(ResUtil.getId("iv_back"));
        mIvBack.setOnClickListener(this);
        mInputInherit = (EditText) view.findViewById(ResUtil.getId("input_inherit"));
        mLoginSubmit = (Button) view.findViewById(ResUtil.getId("login_submit"));
        mLoginSubmit.setOnClickListener(this);
        mInheritError = (TextView) view.findViewById(ResUtil.getId("inherit_error"));
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Clearing after super.onViewStateRestored ensures that saved text restored by the
        // framework does not refill the field.
        mInputInherit.setText("");
    }

    @Override
    public void onClick(View view) {
        // Clicks are matched by resource ids looked up through ResUtil, not by comparing the view
        // fields.
        int id = view.getId();
        if(id==ResUtil.getId("iv_back")){
            // Hides the soft keyboard before switching the host to MAIN_LOGIN. The cast below
            // requires LoginActivity as the host.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputInherit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            ((LoginActivity)getActivity()).setFragmentStatus(LoginActivity.MAIN_LOGIN);
        } else if(id == ResUtil.getId("login_submit")){
            String inheritCode = mInputInherit.getText().toString().trim();
            // Checks run on the trimmed text: empty shows inherit_empty, and fewer than 15
            // characters shows inherit_error. For example, a 14-character code is rejected and a
            // 15-character one is sent.
            if(inheritCode.isEmpty()){
                mInheritError.setText(ResUtil.getStringToString("inherit_empty"));
            }else if(inheritCode.length()<15){
                mInheritError.setText(ResUtil.getStringToString("inherit_error"));
            }else {
                NGLPSDK.getInstance().inheritLogin(getActivity(),inheritCode);
            }
        }
    }
}
