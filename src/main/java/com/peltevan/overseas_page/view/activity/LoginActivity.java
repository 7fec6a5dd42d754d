/*
 * Login screen that holds two fragments in the content container and switches between them by
 * hiding both and showing one, creating each on first use. setFragmentStatus accepts MAIN_LOGIN or
 * INHERIT_LOGIN. The back key returns from the inherit page to the main page and is otherwise left
 * unhandled.
 */
package com.peltevan.overseas_page.view.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;

import com.peltevan.overseas_page.view.fragment.InheritFragment;
import com.peltevan.overseas_page.view.fragment.LoginFragment;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class LoginActivity extends FragmentActivity{

    private FragmentTransaction transaction;
    private FragmentManager fm;
    private LoginFragment mLoginFragment;
    private InheritFragment mInheritFragment;
    public static final int MAIN_LOGIN = 0x0000001;
    public static final int INHERIT_LOGIN= 0x0000002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(ResUtil.getLayout("activity_login"),null);
        setContentView(view);
        AutoUtils.setSize(this ,false,1334,750);

        fm = getSupportFragmentManager();
        setFragmentStatus(MAIN_LOGIN);
    }

    /**
     * super is not called, so fragment state is not saved. A recreated activity therefore starts
     * from onCreate's fresh MAIN_LOGIN page instead of restoring old fragments next to new ones.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Hiding every existing fragment and then showing the chosen one happens in a single
     * transaction, so only one page is visible after commit. Any other status value commits a
     * transaction that only hides.
     */
    public void setFragmentStatus(int status) {
        transaction = fm.beginTransaction();
        hideFragment(transaction);
        switch (status) {
            case MAIN_LOGIN:
                if (mLoginFragment == null) {
                    mLoginFragment = new LoginFragment();
                    transaction.add(ResUtil.getId("content"), mLoginFragment);
                }
                transaction.show(mLoginFragment);
                break;
            case INHERIT_LOGIN:
                if (mInheritFragment == null) {
                    mInheritFragment = new InheritFragment();
                    transaction.add(ResUtil.getId("content"), mInheritFragment);
                }
                transaction.show(mInheritFragment);
                break;
        }
        transaction.commit();
    }

    private void hideFragment(FragmentTransaction transaction) {
        if (mLoginFragment != null) {
            transaction.hide(mLoginFragment);
        }
        if (mInheritFragment != null) {
            transaction.hide(mInheritFragment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the activity's default back tracking, so the
        // back press does not finish the activity.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(mInheritFragment != null && !mInheritFragment.isHidden()){
                setFragmentStatus(MAIN_LOGIN);
                return true;
            }
            // 登录页不响应返回键
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
