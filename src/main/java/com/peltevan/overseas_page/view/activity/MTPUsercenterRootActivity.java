/*
 * User center host activity that applies the saved language and shows one of six pages in the
 * content container. It keeps its own back stack of page numbers in ids. setFragmentStatus records
 * the page through addPage and swaps in that page's fragment, creating it once. The back key pops
 * ids and reshows the previous page until one entry remains; after that, default handling applies.
 * The activity stays registered with EventBus for its lifetime, and onEventUI(true) restarts it.
 */
package com.peltevan.overseas_page.view.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.peltevan.overseas_page.view.fragment.BindAccountFragment;
import com.peltevan.overseas_page.view.fragment.BindEmailFragment;
import com.peltevan.overseas_page.view.fragment.CreateInheritCodeFragment;
import com.peltevan.overseas_page.view.fragment.CustomerServiceFragment;
import com.peltevan.overseas_page.view.fragment.LanguageSettingsFragment;
import com.peltevan.overseas_page.view.fragment.UserCenterFragment;
import com.peltevan.storage.MTCache;
import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.LanguageUtil;
import com.peltevan.utils.ResUtil;
import com.peltevan.utils.observer.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import mtp.morningtec.com.overseas.AdjustUtils;

public class MTPUsercenterRootActivity extends FragmentActivity {
    private FragmentTransaction transaction;
    private FragmentManager fm;
    private UserCenterFragment mUserCenterFragment;
    private BindAccountFragment mBindAccountFragment;
    private BindEmailFragment mBindEmailFragment;
    private CreateInheritCodeFragment mCreateInheritCodeFragment;
    private CustomerServiceFragment mCustomerServiceFragment;
    private LanguageSettingsFragment mLanguageSettingsFragment;
    /**
     * Stack of page numbers 1 to 6 whose last entry is the current page. Consecutive repeats are
     * not pushed, so visiting 1, 2, 2, 3 gives [1, 2, 3].
     */
    public List<Integer> ids = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getInstance().register(this);
        // This runs before the layout is inflated, so any language change it makes comes before
        // inflation.
        checkLanguage();
        View view = getLayoutInflater().inflate(ResUtil.getLayout("mtpuser_center_activity"),null);
        AutoUtils.setSize(this ,false,1334,750);
        AutoUtils.auto(view);
        setContentView(view);
        fm = getSupportFragmentManager();
        setFragmentStatus(1);
    }


    /**
     * The locale is compared by reference, so only a configuration locale that is the very Locale
     * constant gets a code. Any other locale leaves configLanguage empty, which never equals a
     * non-empty saved setting. A saved setting is applied only when it is non-empty and differs
     * from the current code.
     */
    private void checkLanguage() {
        Resources resources = MTCache.getInstance().mApplicationContext.getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        String configLanguage = "";
        if (config.locale == Locale.ENGLISH) {
            configLanguage = "en-us";
        } else if (config.locale == Locale.SIMPLIFIED_CHINESE) {///zh-CN
            configLanguage = "zh-cn";
        } else if (config.locale == Locale.JAPANESE) {
            configLanguage = "ja-jp";
        } else if (config.locale == Locale.TRADITIONAL_CHINESE) {
            configLanguage = "zh-hk";
        } else if (config.locale == Locale.KOREAN) {
            configLanguage = "ko-kr";
        }
        String language = SPUtil.getInstance().getString("language_setting", "");
        if (!TextUtils.isEmpty(language)) {
            if (!configLanguage.equals(language)) {
                LanguageUtil.setLanguage(language);
            }
        }
    }
    /**
     * Left without super for the same reason as the login screen: no fragment state is saved for
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    //页面切换逻辑
    public void setFragmentStatus(int status) {
        // Page 1 is added the first time and replaced afterwards, while pages 2 to 6 always use
        // replace, which removes whatever fragment occupies the container. An unknown status still
        // gets pushed onto ids by addPage but commits an empty transaction.
        transaction = fm.beginTransaction();
        addPage(status);

        switch (status) {
            case 1://用户中心
                if (mUserCenterFragment == null) {
                    mUserCenterFragment = new UserCenterFragment();
                    transaction.add(ResUtil.getId("content"), mUserCenterFragment);
                } else {
                    transaction.replace(ResUtil.getId("content"), mUserCenterFragment);
                }
                break;
            case 2://绑定账号
                if (mBindAccountFragment == null) {
                    mBindAccountFragment = new BindAccountFragment();
                    transaction.replace(ResUtil.getId("content"), mBindAccountFragment);
                } else {
                    transaction.replace(ResUtil.getId("content"), mBindAccountFragment);
                }
                break;
            case 3://生成继承码
                if (mCreateInheritCodeFragment == null) {
                    mCreateInheritCodeFragment = new CreateInheritCodeFragment();
                    transaction.replace(ResUtil.getId("content"), mCreateInheritCodeFragment);
                } else {
                    transaction.replace(ResUtil.getId("content"), mCreateInheritCodeFragment);
                }
                break;
            case 4://客服中心
                if (mCustomerServiceFragment == null) {
                    mCustomerServiceFragment = new CustomerServiceFragment();
                    transaction.replace(ResUtil.getId("content"), mCustomerServiceFragment);
                } else {
                    transaction.replace(ResUtil.getId("content"), mCustomerServiceFragment);
                }
                break;
            case 5://语言设置
                if (mLanguageSettingsFragment == null) {
                    mLanguageSettingsFragment = new LanguageSettingsFragment();
                    transaction.replace(ResUtil.getId("content"), mLanguageSettingsFragment);
                } else {
                    transaction.replace(ResUtil.getId("content"), mLanguageSettingsFragment);
                }
                break;
            case 6://绑定邮件
                if (mBindEmailFragment == null) {
                    mBindEmailFragment = new BindEmailFragment();
                    transaction.replace(ResUtil.getId("content"), mBindEmailFragment);
                } else {
                    transaction.replace(ResUtil.getId("content"), mBindEmailFragment);
                }
                break;
        }
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while ids holds more than one page. From the first page it falls
        // through to the default behavior.
        if (keyCode == KeyEvent.KEYCODE_BACK && ids.size()>1) {
            backPrePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    public void backPrePage(){
        // Example: with ids [1, 2, 5], 5 is removed and page 2 is shown. addPage finds 2 already
        // on top and does not push it again, leaving [1, 2].
        ids.remove(ids.size()-1);
        setFragmentStatus(ids.get(ids.size()-1));
    }

    /**
     * Pushes status unless it equals the current top, so reshowing the same page does not grow the
     * stack.
     */
    public void addPage(int status){
        if(ids.size() == 0){
            ids.add(status);
        }else{
            int i = ids.get(ids.size()-1);
            if(i != status){
                ids.add(status);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    /**
     * For true, it finishes this instance and starts a fresh one, so onCreate reruns checkLanguage
     * and rebuilds page 1 with an empty ids stack. For false it does nothing.
     */
    public void onEventUI(Boolean cut){
        if(cut){
            finish();
            this.startActivity(new Intent(MTPUsercenterRootActivity.this, MTPUsercenterRootActivity.class));
            AdjustUtils.event("ci5fti");
        }
    }
}
