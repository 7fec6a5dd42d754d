/*
 * Base fragment that records the last lifecycle callback entered in mFragmentStatus and forwards
 * create, create-view, pause, resume, click and destroy to onFragment hooks. Each hook call is
 * wrapped in try/catch, so an exception is logged through HandleException instead of crashing.
 * Failures while creating or building the view also show the error on the host Activity and press
 * back. Clicks reach onFragmentClick only while the status is resumed. On detach, reflection
 * clears the base Fragment's child fragment manager field.
 */
package com.peltevan.view.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

import java.lang.reflect.Field;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    protected Activity root;//根activity
    protected String componentBackName = "but_back", componentCloseName = "but_close";
    /**
     * Lifecycle markers for mFragmentStatus. The numbers do not follow call order (attach is 7,
     * after destroy's 6), so compare them for equality, not by range.
     */
    public static final int STATUS_UNCREATE = 0,//未创建
            STATUS_ONCREATE = 1,//onCreate
            STATUS_ONCREATEVIEW = 2,//onCreateView
            STATUS_ONRESUME = 3,//onResume
            STATUS_ONSTOP = 4,//onStop
            STATUS_ONPAUSE = 5,//onPause
            STATUS_ONDESTORY = 6,//onDestory
            STATUS_ONATTACH = 7,//onAttach
            STATUS_ONDETACH = 8;//onDetach


    /**
     * Each override sets this before calling super. onStart is not overridden, so after onStop and
     * then onStart it still reads STATUS_ONSTOP until onResume runs.
     */
    protected int mFragmentStatus = STATUS_UNCREATE;//fragment状态

    @Override
    public void onAttach(Activity activity) {
        mFragmentStatus = STATUS_ONATTACH;
        super.onAttach(activity);
        // Cached so that error handling in later callbacks can show messages on the host and press
        // back.
        this.root = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mFragmentStatus = STATUS_ONCREATE;
        super.onCreate(savedInstanceState);
        // root is refreshed from getActivity() only when it is already set, so a null root stays
        // null here.
        if (root != null) {
            root = getActivity();
        }
        // A failing subclass create is logged; when a host is known, the error text is shown and
        // back is pressed to leave the screen.
        try {
            onFragmentCreate(savedInstanceState);
        } catch (Exception e) {
            HandleException.printException(e);
            if (root != null) {
                HandleException.showWrong(root, e.toString());
                root.onBackPressed();
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mFragmentStatus = STATUS_ONCREATEVIEW;
        View rootView;
        try {
            // ResUtil is initialised with this fragment's context before the subclass view code
            // runs.
            ResUtil.init(getContext());
            rootView = onFragmentCreateView(inflater, container, savedInstanceState);
        } catch (Exception e) {
            HandleException.printException(e);
            // Both branches fall back to the support Fragment's default view, which is null, so a
            // failed build returns no view instead of throwing.
            if (root == null) {
                rootView = super.onCreateView(inflater, container, savedInstanceState);
            } else {
                HandleException.showWrong(root, e.toString());
                // The back press is guarded on its own so that an error there cannot escape after
                // the message has been shown.
                try {
                    root.onBackPressed();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                rootView = super.onCreateView(inflater, container, savedInstanceState);
            }

        }
        return rootView;

    }

    public void onPause() {
        mFragmentStatus = STATUS_ONPAUSE;
        super.onPause();
        // Unlike create, a pause or resume failure is only logged, with no message and no back
        // press.
        try {
            onFragmentPause();
        } catch (Exception e) {
            HandleException.printException(e);
        }
    }


    public void onResume() {
        mFragmentStatus = STATUS_ONRESUME;
        super.onResume();
        try {
            onFragmentResume();
        } catch (Exception e) {
            HandleException.printException(e);
        }
    }

    public void onClick(View v) {
        // Clicks in any other state, for example after onPause has set STATUS_ONPAUSE, are dropped
        // silently. Errors show a message but do not close the screen.
        if (mFragmentStatus == STATUS_ONRESUME) {
            try {
                onFragmentClick(v);
            } catch (Exception e) {
                HandleException.printException(e);
                if (root != null) {
                    HandleException.showWrong(root, e.toString());
                }
            }
        }
    }


    public void onStop() {
        mFragmentStatus = STATUS_ONSTOP;
        super.onStop();
    }

    public void onDestroy() {
        mFragmentStatus = STATUS_ONDESTORY;
        super.onDestroy();
        // super.onDestroy runs first, then the optional hook, whose errors are only logged.
        try {
            onFragmentDestory();
        } catch (Exception e) {
            HandleException.printException(e);
        }
    }

    /**
     * Optional teardown hook with an empty default body, unlike the abstract hooks below.
     */
    protected void onFragmentDestory() {

    }

    protected abstract void onFragmentClick(View v);

    protected abstract void onFragmentPause();

    protected abstract void onFragmentResume();

    protected abstract void onFragmentCreate(@Nullable Bundle savedInstanceState);


    protected abstract View onFragmentCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);


    /**
     * This class never calls initEvent or initData; subclasses decide when to run them.
     */
    protected abstract void initEvent();

    protected abstract void initData();

    protected void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDetach() {
        mFragmentStatus = STATUS_ONDETACH;
        super.onDetach();
        try {
            // Sets the support Fragment's private mChildFragmentManager to null on this instance
            // after detach. If the field is missing or inaccessible, the checked exception is
            // rethrown as a RuntimeException, so detach throws.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
