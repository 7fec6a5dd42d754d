/*
 * Shows the signed-in user's avatar, nickname and menu rows, and forwards each tap to the hosting
 * MTPUsercenterRootActivity or to NGLPSDK. onActivityCreated binds the views, registers on
 * EventBus, then runs checkLoginType and initUser, which both need the bound views. Logging out
 * takes two steps: the logout button only calls NGLPSDK.logout, and the page closes when a LOGOUT
 * status reaches onEventUI. The EventBus registration is undone in onDestroy.
 */
package com.peltevan.overseas_page.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.overseas_page.view.widget.XCRoundImageView;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ImageLoader;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;

import mtp.morningtec.com.overseas.AdjustUtils;
import mtp.peltevan.com.overseas.storge.OverSeasCache;

public class UserCenterFragment extends Fragment implements View.OnClickListener {

    private View view;
    private Button mLogoutSubmit;
    private XCRoundImageView mIvAvatar;
    private TextView mUserNick, mTvAccount;
    private ImageView mNavClose;
    /**
     * These are the clickable menu rows. mCreateInherit is only ever made visible here, so its
     * starting visibility comes from the layout.
     */
    private RelativeLayout mBindAccount, mCreateInherit, mLanguageSetting, mCustomerService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_user_center"), container, false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        EventBus.getInstance().register(this);

        mIvAvatar = (XCRoundImageView) view.findViewById(ResUtil.getId("iv_avatar"));
        mUserNick = (TextView) view.findViewById(ResUtil.getId("user_nick"));

        mNavClose = (ImageView) view.findViewById(ResUtil.getId("nav_close"));
        mNavClose.setOnClickListener(this);

        mLogoutSubmit = (Button) view.findViewById(ResUtil.getId("logout_submit"));
        mLogoutSubmit.setOnClickListener(this);

        mBindAccount = (RelativeLayout) view.findViewById(ResUtil.getId("bind_account"));
        mBindAccount.setOnClickListener(this);

        mCreateInherit = (RelativeLayout) view.findViewById(ResUtil.getId("create_inherit"));
        mCreateInherit.setOnClickListener(this);

        mLanguageSetting = (RelativeLayout) view.findViewById(ResUtil.getId("language_setting"));
        mLanguageSetting.setOnClickListener(this);

        mCustomerService = (RelativeLayout) view.findViewById(ResUtil.getId("customer_service"));
        mCustomerService.setOnClickListener(this);
        mTvAccount = (TextView) view.findViewById(ResUtil.getId("tv_account"));

        checkLoginType();
        initUser();
    }

    /***
     *  根据登路方式展示不同的界面,某些不需要继承的就不展示相应的按钮
     */
    private void checkLoginType() {
        int loginType = OverSeasCache.getInstance().getLastLoginType();
        // Only types 4 and 5 change anything; for any other value the row keeps the visibility set
        // in the layout.
        if (loginType == 4 || loginType == 5) {
            mCreateInherit.setVisibility(View.VISIBLE);
        }
    }

    private void initUser() {
        //帐号
        mTvAccount.setText(ResUtil.getString("bind_account"));
        //用户头像
        String userImage = MTCache.getInstance().mtUserInfo.getUserImage();
        ImageLoader il = new ImageLoader(getActivity(), ResUtil.getDrawable("moren"));
        // An empty or null image URL skips loading, which leaves the avatar view as the layout
        // defines it.
        if (!TextUtils.isEmpty(userImage)) {
            il.disPlayImage(userImage, mIvAvatar);

        }
        //用户名
        String userNick = SPUtil.getInstance().getString("user_nick", ResUtil.getStringToString("guest"));
        mUserNick.setText(userNick);
    }

    @Override
    public void onClick(View v) {
        // The host is cast once for every click, so a host that is not MTPUsercenterRootActivity
        // would throw here even for the logout or customer-service buttons.
        MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
        if (v == mNavClose) {
            activity.finish();
        } else if (v == mLogoutSubmit) {
            NGLPSDK.getInstance().logout(activity);
        } else if (v == mBindAccount) {
            // These are page codes sent to the host: the bind row sends 2, the create-inherit row
            // 3 and the language row 5. The host decides what each code shows.
            activity.setFragmentStatus(2);
        } else if (v == mCreateInherit) {
            activity.setFragmentStatus(3);
        } else if (v == mCustomerService) {
            //adjust上报客服点击事件
            AdjustUtils.event("oq36r9");
            //显示客服
            NGLPSDK.getInstance().startTalk(getActivity());
        } else if (v == mLanguageSetting) {
            activity.setFragmentStatus(5);
        }
    }

    public void onEventUI(EventStatus status) {
        switch (status.getEventStatus()) {
            // Only LOGOUT is handled, and finishing here is what closes the page after the logout
            // button's call.
            case EventStatus.LOGOUT:
                getActivity().finish();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

}
