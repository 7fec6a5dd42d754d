/*
 * Presents the sign-in choices and routes each tap to the matching NGLPSDK login call, or switches
 * LoginActivity to its inherit-login page. The fragment registers on EventBus once its views are
 * wired and unregisters in onDestroy. onEventUI turns login statuses into loading, toast and
 * finish actions. After binding, the guest and inherit buttons are measured and given one shared
 * width.
 */
package com.peltevan.overseas_page.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.overseas_page.utils.LoadingUtil;
import com.peltevan.overseas_page.utils.SDKFloatingWindowUtil;
import com.peltevan.overseas_page.utils.ToastFloatingWindow;
import com.peltevan.overseas_page.view.activity.LoginActivity;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;

import mtp.morningtec.com.overseas.AdjustUtils;

public class LoginFragment extends Fragment implements View.OnClickListener{

    private View view;
    private TextView mFacebookLogin, mGoogleLogin, mTwitterLogin, mGuestLogin, mInheritLogin;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(ResUtil.getLayout("fragment_login"), container,false);
        AutoUtils.auto(view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Registration is undone only in onDestroy, so this fragment keeps receiving statuses for
        // as long as it exists.
        EventBus.getInstance().register(this);

		mFacebookLogin = (TextView)view.findViewById(ResUtil.getId("facebook_login"));
		mFacebookLogin.setOnClickListener(this);
		
		mGoogleLogin = (TextView)view.findViewById(ResUtil.getId("google_login"));
		mGoogleLogin.setOnClickListener(this);
		
		mTwitterLogin = (TextView)view.findViewById(ResUtil.getId("twitter_login"));
		mTwitterLogin.setOnClickListener(this);
		
		mGuestLogin = (TextView)view.findViewById(ResUtil.getId("guest_login"));
		mGuestLogin.setOnClickListener(this);
		
		mInheritLogin = (TextView)view.findViewById(ResUtil.getId("inherit_login"));
		mInheritLogin.setOnClickListener(this);

        //适配游客登录和继承登录字体宽度自适应
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED with size 0 lets each TextView report its natural text width instead of a
        // width limited by its parent.
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mGuestLogin.measure(w, h);
        int guestWidth = mGuestLogin.getMeasuredWidth();
        mInheritLogin.measure(w, h);
        int inheritWidth = mInheritLogin.getMeasuredWidth();
        // Keeps the larger of the two widths: guest 180 and inherit 220 give 220 for both, and
        // equal widths stay unchanged.
        guestWidth = guestWidth <= inheritWidth ? inheritWidth : guestWidth;

        ViewGroup.LayoutParams guestParams = mGuestLogin.getLayoutParams();
        guestParams.width = guestWidth;
        mGuestLogin.setLayoutParams(guestParams);
        ViewGroup.LayoutParams inheritParams = mInheritLogin.getLayoutParams();
        inheritParams.width = guestWidth;
        mInheritLogin.setLayoutParams(inheritParams);
	}

	@Override
	public void onClick(View v) {
		if(v == mFacebookLogin){
			NGLPSDK.getInstance().facebookLogin(getActivity());
		}else if(v == mGoogleLogin){
			NGLPSDK.getInstance().googleLogin(getActivity());
		}else if(v == mTwitterLogin){
			NGLPSDK.getInstance().twitterLogin(getActivity());
		}else if(v == mGuestLogin){
			NGLPSDK.getInstance().guestLogin(getActivity());
		}else if(v == mInheritLogin){
            // Reports an Adjust event before switching pages; unlike the other buttons, this one
            // makes no NGLPSDK call.
            AdjustUtils.event("hk9whl");
			((LoginActivity)getActivity()).setFragmentStatus(LoginActivity.INHERIT_LOGIN);
		}
	}

    /**
     * Handles three statuses and ignores any other. A third-party success only shows the loading
     * indicator. LOGIN_SUCCESS hides it, shows the floating toast, finishes the host activity and
     * then shows the floating window. LOGIN_FAILURE hides it and shows the error text.
     */
    public void onEventUI(EventStatus status){
        switch (status.getEventStatus()){
            case EventStatus.LOGIN_SUCCESS:
                LoadingUtil.hideLoading();
                ToastFloatingWindow.getInstance().showToast(getActivity());
                getActivity().finish();
                SDKFloatingWindowUtil.getInstance().showFloatWindow();
                break;
            case EventStatus.THIRD_LOGIN_SUCCESS:
                LoadingUtil.showLoading(getActivity());
                break;
            case EventStatus.LOGIN_FAILURE:
                LoadingUtil.hideLoading();
                showToast(status.getError());
                break;
        }
    }
    //错误提示
    private void showToast(String str){
        // Shows a short toast with the error string taken from the failed status.
        Toast.makeText(getActivity(),str,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }
}
