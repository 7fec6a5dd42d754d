/*
 * Shows a list of language labels and, when a row is tapped, asks MTSDK to switch to the locale
 * code at the same position. The view inflated in onCreateView is kept in a field so that
 * onActivityCreated can wire the back button and the list afterward. The back button returns
 * through the hosting MTPUsercenterRootActivity.
 */
package com.peltevan.overseas_page.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.peltevan.mtsdk.MTSDK;
import com.peltevan.overseas_page.view.activity.MTPUsercenterRootActivity;
import com.peltevan.overseas_page.view.adapter.LanguageAdapter;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class LanguageSettingsFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ImageView mNvaBack;
    private View view;
    /**
     * Label array that runs parallel to mLocales: row i shows mLanguages[i] and applies
     * mLocales[i], so both arrays must keep the same length and order. The first label is read
     * from resources when the fragment is constructed.
     */
    private String[] mLanguages=new String[]{ResUtil.getStringToString("default_language"),"简体中文","繁體中文","日本語","English"};
    private ListView mSelectLanguage;
    private String[] mLocales=new String[]{"LANGUAGE_DEFAULT","zh-cn","zh-hk","ja-jp","en-us"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(ResUtil.getLayout("fragment_language_settings"),container,false);
        AutoUtils.setSize(getActivity(),false,1334,750);
        AutoUtils.auto(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mNvaBack = (ImageView) view.findViewById(ResUtil.getId("nav_back"));
        mNvaBack.setOnClickListener(this);
        mSelectLanguage = (ListView) view.findViewById(ResUtil.getId("list_view"));
        mSelectLanguage.setOnItemClickListener(this);
        initData();
    }

    private void initData(){
        mSelectLanguage.setAdapter(new LanguageAdapter(getActivity(),mLanguages));
    }
    @Override
    public void onClick(View view) {
        if(view==mNvaBack){
            MTPUsercenterRootActivity activity = (MTPUsercenterRootActivity) getActivity();
            activity.backPrePage();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The row position indexes mLocales directly, so tapping the fourth row (i = 3) sends
        // "ja-jp".
        MTSDK.getInstance().changeLanguage(getActivity(),mLocales[i]);
    }
}
