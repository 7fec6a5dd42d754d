/*
 * Binds or unbinds an email address for the cached user. The mode comes from the user's email flag
 * in MTCache, where 0 means bind. The user first requests a verification code, which disables the
 * code button and starts a 60-second countdown, then submits the email and code. Both steps check
 * the input locally before calling NGLPSDK. Results come back through the EventBus to onEventUI:
 * success returns to the previous page, and failures show under the code or email field. Fields
 * are reset in onViewStateRestored, and the timer and bus registration are released in onDestroy.
 */
package com.peltevan.overseas_page.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.Utils;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;

public class BindEmailFragment extends Fragment implements View.OnClickListener {

    private View view;
    private EditText mInputEmail;
    private EditText mInputEmailCode;
    private TextView mCodeError;
    private TextView mEmailError;
    private Button mGetCode;
    private Button mBtnSubmit;
    private TextView mTvTitle;
    private ImageView mIvBack;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_bind_email"),container,false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroy. onEventUI writes to the error views
        // looked up below.
        EventBus.getInstance().register(this);
        MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
        mIvBack = (ImageView) view.findViewById(ResUtil.getId("iv_back"));
        mIvBack.setOnClickListener(this);
        mTvTitle = (TextView) view.findViewById(ResUtil.getId("tv_title"));
        mEmailError = (TextView) view.findViewById(ResUtil.getId("email_error"));
        mCodeError = (TextView) view.findViewById(ResUtil.getId("code_error"));
        mInputEmail = (EditText) view.findViewById(ResUtil.getId("input_email"));
        mInputEmailCode = (EditText) view.findViewById(ResUtil.getId("input_email_code"));
        mGetCode = (Button) view.findViewById(ResUtil.getId("btn_get_code"));
        mGetCode.setOnClickListener(this);
        mBtnSubmit = (Button) view.findViewById(ResUtil.getId("submit"));
        mBtnSubmit.setOnClickListener(this);

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // initData runs after the framework restores view state, so the cleared or prefilled
        // fields are not overwritten by saved text. The widgets it uses were already found in
        // onActivityCreated.
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * In unbind mode the field is prefilled with the bound address from the cache. It stays
     * editable and is checked like any other address.
     */
    private void initData(){
        mInputEmail.setText("");
        mInputEmailCode.setText("");
        if(MTCache.getInstance().mtUserInfo.getEmail() == 0) {
            mTvTitle.setText(ResUtil.getStringToString("bind_email"));
            mBtnSubmit.setText(ResUtil.getStringToString("bind"));
        }else {
            mTvTitle.setText(ResUtil.getStringToString("unbind_email"));
            mBtnSubmit.setText(ResUtil.getStringToString("unbind"));
            mInputEmail.setHint(ResUtil.getStringToString("unbind_email_hint"));
            mInputEmail.setText(MTCache.getInstance().mtUserInfo.getBindemail());
        }
    }

    @Override
    public void onClick(View view) {


        if(view == mIvBack){
            // Cancelling the countdown on back stops it from relabelling or re-enabling the button
            // afterwards. The soft keyboard is hidden before the page changes.
            timer.cancel();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputEmail.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
            activity.backPrePage();

        } else if(view == mGetCode){
            String sEmail = mInputEmail.getText().toString().trim();
            // Checks run in order, empty first and then format through Utils.isEmailFormart. Only
            // an address that passes both sends a request.
            if(sEmail.isEmpty()){
                mEmailError.setVisibility(View.VISIBLE);
                mEmailError.setText(ResUtil.getStringToString("email_empty"));
            } else if(!Utils.isEmailFormart(sEmail)){
                mEmailError.setVisibility(View.VISIBLE);
                mEmailError.setText(ResUtil.getStringToString("email_error"));
            } else {
                // The same email flag that chose the title decides between a bind code and an
                // unbind code request.
                if(MTCache.getInstance().mtUserInfo.getEmail()==0){
                    NGLPSDK.getInstance().getBindCode(getActivity(),sEmail);
                } else {
                    NGLPSDK.getInstance().getUnBindCode(getActivity(),sEmail);
                }
                mEmailError.setVisibility(View.INVISIBLE);
                // The button stays disabled until the timer's onFinish 60 seconds later, even if a
                // CODE_FAILURE arrives sooner.
                mGetCode.setEnabled(false);
                timer.start();
            }
        } else if(view == mBtnSubmit){
            String sEmail = mInputEmail.getText().toString().trim();
            String sCode = mInputEmailCode.getText().toString().trim();
            if(sEmail.isEmpty()){
                mEmailError.setVisibility(View.VISIBLE);
                mEmailError.setText(ResUtil.getStringToString("email_empty"));
            } else if(!Utils.isEmailFormart(sEmail)){
                mEmailError.setVisibility(View.VISIBLE);
                mEmailError.setText(ResUtil.getStringToString("email_error"));
            } else if(sCode.isEmpty()){
                mCodeError.setVisibility(View.VISIBLE);
                mCodeError.setText(ResUtil.getStringToString("code_empty"));
            } else if(sCode.length()<6){
                mCodeError.setVisibility(View.VISIBLE);
                mCodeError.setText(ResUtil.getStringToString("code_error"));
            } else {
                // Both error lines are hidden only when every check has passed.
                mEmailError.setVisibility(View.INVISIBLE);
                mCodeError.setVisibility(View.INVISIBLE);
                if(MTCache.getInstance().mtUserInfo.getEmail()==0){
                    NGLPSDK.getInstance().bindEmail(getActivity(),sEmail,sCode);
                } else {
                    NGLPSDK.getInstance().unBindEmail(getActivity(),sEmail,sCode);
                }
            }
        }

    }

    public void onEventUI(EventStatus event) {
        switch (event.getEventStatus()) {
            case EventStatus.BIND_SUCCESS:
            case EventStatus.UNBIND_SUCCESS:
                // A success in either mode returns to the previous page through the host
                // MTPUsercenterRootActivity.
                MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
                activity.backPrePage();
                break;
            case EventStatus.BIND_FAILURE:
            case EventStatus.UNBIND_FAILURE:
                mCodeError.setVisibility(View.VISIBLE);
                mCodeError.setText(event.getError());
                break;
            // Failures of the code request are shown under the email field, not the code field.
            case EventStatus.CODE_FAILURE:
                mEmailError.setVisibility(View.VISIBLE);
                mEmailError.setText(event.getError());
                break;
            default:
                break;
        }
    }
    /**
     * Counts down 60000 ms in 1000 ms ticks. onTick shows whole seconds left by integer division,
     * so 59400 ms displays as "59s".
     */
    CountDownTimer timer = new CountDownTimer(60000,1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            mGetCode.setText(millisUntilFinished/1000+"s");

        }

        @Override
        public void onFinish() {
            // Re-enables code requests and restores the get_code label once the minute is over.
            mGetCode.setEnabled(true);
            mGetCode.setText(ResUtil.getString("get_code"));
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks from touching the button after the fragment is
        // destroyed.
        timer.cancel();
        EventBus.getInstance().unregister(this);
    }
}
