/*
 * Shows whether Google, Facebook, Twitter and email accounts are bound for the cached user, and
 * lets the user bind or unbind each one. initData copies the bind flags from MTCache into fields
 * and labels each row from them. Clicks branch on those flags: they start a bind through NGLPSDK,
 * open an unbind confirmation dialog, or show a toast. Results arrive through the EventBus in
 * onEventUI. A bind or unbind success reloads the flags, a failure shows its error text, and an
 * unbind success also closes the dialog. Registration with the bus happens in onActivityCreated
 * and is undone in onDestroy.
 */
package com.peltevan.overseas_page.view.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltevan.overseas_page.NGLPSDK;
import com.peltevan.overseas_page.utils.LoadingUtil;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.presenter.config.Defines;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.observer.EventBus;
import com.peltevan.utils.observer.EventStatus;

public class BindAccountFragment extends Fragment implements View.OnClickListener {

    private ImageView mNavBack;
    private View view;
    private TextView mGoogle;
    private TextView mFacebook;
    private TextView mTwitter;
    private TextView mEMail;
    /**
     * Copied from the cached user info by initData. In onClick a value of 0 means not bound, 1
     * means bound and unbindable, and any other value only shows the primary_account toast.
     */
    private int googleBind;
    private int twitterBind;
    private int facebookBind;
    private int emailBind;

    /**
     * Unbind confirmation dialog. showDialog creates it on first use and reuses it after that; it
     * is set back to null only after a successful unbind.
     */
    private AlertDialog dialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_bind_account"),container,false);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is done here, once the view exists, so events handled by onEventUI can
        // write to the labels found below.
        EventBus.getInstance().register(this);
        mNavBack = (ImageView) view.findViewById(ResUtil.getId("nav_back"));
        mNavBack.setOnClickListener(this);
        mFacebook = (TextView) view.findViewById(ResUtil.getId("facebook_bind"));
        mFacebook.setOnClickListener(this);
        mGoogle = (TextView) view.findViewById(ResUtil.getId("google_bind"));
        mGoogle.setOnClickListener(this);
        mTwitter = (TextView) view.findViewById(ResUtil.getId("twitter_bind"));
        mTwitter.setOnClickListener(this);
        mEMail = (TextView) view.findViewById(ResUtil.getId("mail_bind"));
        mEMail.setOnClickListener(this);
        // initData must run after the four labels are looked up, because it writes their text.
        initData();
    }

    /**
     * Reads all four flags from MTCache again on every call, so it also serves as the refresh
     * after bind and unbind events. Any nonzero flag, whether 1 or another value, gets the
     * already_bind label.
     */
    private void initData(){
        googleBind = MTCache.getInstance().mtUserInfo.getGoogle();
        facebookBind = MTCache.getInstance().mtUserInfo.getFacebook();
        twitterBind = MTCache.getInstance().mtUserInfo.getTwitter();
        emailBind = MTCache.getInstance().mtUserInfo.getEmail();
        if(googleBind !=0){
            mGoogle.setText(ResUtil.getString("already_bind"));
        } else {
            mGoogle.setText(ResUtil.getString("google_bind"));
        }
        if(twitterBind !=0){
            mTwitter.setText(ResUtil.getString("already_bind"));
        } else {
            mTwitter.setText(ResUtil.getString("twitter_bind"));
        }
        if(facebookBind !=0){
            mFacebook.setText(ResUtil.getString("already_bind"));
        } else {
            mFacebook.setText(ResUtil.getString("facebook_bind"));
        }
        if(emailBind !=0){
            mEMail.setText(ResUtil.getString("already_bind"));
        } else {
            mEMail.setText(ResUtil.getString("mail_bind"));
        }
    }

    @Override
    public void onClick(View view) {
        // Both the back icon and the email row cast the host activity to
        // MTPUsercenterRootActivity, so this fragment expects to be hosted there.
        if (view == mNavBack) {
            MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
            activity.backPrePage();
        } else if (view == mFacebook) {
            // Example: a facebookBind of 0 starts a Facebook bind, 1 opens the dialog with
            // FACEBOOK_UNBIND, and 2 only shows the primary_account toast.
            if (facebookBind == 0) {
                NGLPSDK.getInstance().bindFacebook(getActivity());
            } else if (facebookBind == 1) {
                showDialog(Defines.FACEBOOK_UNBIND);
            } else {
                showToast(ResUtil.getStringToString("primary_account"));
            }
        } else if (view == mGoogle) {
            if (googleBind == 0) {
                NGLPSDK.getInstance().bindGoogle(getActivity());
            } else if (googleBind == 1) {
                showDialog(Defines.GOOGLE_UNBIND);
            } else {
                showToast(ResUtil.getStringToString("primary_account"));
            }
        } else if (view == mTwitter) {
            if (twitterBind == 0) {
                NGLPSDK.getInstance().bindTwitter(getActivity());
            } else if (twitterBind == 1) {
                showDialog(Defines.TWITTER_UNBIND);
            } else {
                showToast(ResUtil.getStringToString("primary_account"));
            }
        } else if(view==mEMail){
            MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
            // Email binding is not started here. The row hands control to the host activity
            // through setFragmentStatus(6).
            activity.setFragmentStatus(6);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    public void onEventUI(EventStatus event) {
        switch (event.getEventStatus()) {
            case EventStatus.THIRD_LOGIN_SUCCESS:
                // A third-party login success only shows the loading indicator. The labels change
                // only on BIND_SUCCESS or UNBIND_SUCCESS.
                LoadingUtil.showLoading(getActivity());
                break;
            case EventStatus.BIND_SUCCESS:
                initData();
                break;
            case EventStatus.BIND_FAILURE:
                showToast(event.getError());
                break;
            case EventStatus.UNBIND_SUCCESS:
                // The dialog is dismissed and dropped here, so the next showDialog call builds a
                // new one.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    dialog = null;
                }
                initData();
                break;
            case EventStatus.UNBIND_FAILURE:
                showToast(event.getError());
                break;
            default:
                break;
        }
    }

    /**
     * 取消绑定显示弹窗
     */

    public void showDialog(int accType) {
        // A new content view is inflated and scaled on every call, even when the dialog instance
        // is reused, so the title always matches accType.
        View contentView = getContentView(accType);
        AutoUtils.setSize(getActivity(), false, 1334, 750);
        AutoUtils.auto(contentView);
        // On first use the dialog is shown before its content is set, because an AlertDialog
        // installs its own layout when first shown and would replace content set earlier.
        // setCancelable(false) leaves the dialog's buttons, or an unbind success, as the ways to
        // close it.
        if (dialog == null) {
            dialog = new AlertDialog.Builder(getActivity()).create();
            dialog.setCancelable(false);
            dialog.show();
            dialog.setContentView(contentView);
        } else {
            dialog.setContentView(contentView);
            dialog.show();
        }
    }

    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 取消绑定WIDGET
     */
    private View getContentView(final int accType) {
        View contentView = LayoutInflater.from(getActivity()).inflate(ResUtil.getLayout("fragment_unbind_box"), null);
        TextView title = (TextView) contentView.findViewById(ResUtil.getId("unbind_current"));
        // Only the three social unbind constants set a title; any other accType leaves the
        // layout's default text.
        switch (accType) {
            case Defines.GOOGLE_UNBIND:
                title.setText(ResUtil.getStringToString("unbind_hint1") + " " + "google" + " " + ResUtil.getStringToString("unbind_hint2"));
                break;
            case Defines.FACEBOOK_UNBIND:
                title.setText(ResUtil.getStringToString("unbind_hint1") + " " + "facebook" + " " + ResUtil.getStringToString("unbind_hint2"));
                break;
            case Defines.TWITTER_UNBIND:
                title.setText(ResUtil.getStringToString("unbind_hint1") + " " + "twitter" + " " + ResUtil.getStringToString("unbind_hint2"));
                break;
            default:
                break;
        }
        Button confirm = (Button) contentView.findViewById(ResUtil.getId("btn_confirm"));
        Button cancel = (Button) contentView.findViewById(ResUtil.getId("btn_cancel"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only sends the unbind request. The dialog stays open until
                // UNBIND_SUCCESS closes it in onEventUI; on UNBIND_FAILURE it stays open behind a
                // toast.
                NGLPSDK.getInstance().unBindAcc(getActivity(), accType);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel hides the dialog but keeps the instance, so the next showDialog reuses it
                // with new content.
                dialog.dismiss();
            }
        });
        return contentView;
    }
}
