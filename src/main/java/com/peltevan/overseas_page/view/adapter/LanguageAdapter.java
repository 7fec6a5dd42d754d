/*
 * Serves list rows from a fixed string array. Each position maps to the array element at that
 * index and uses the index as its id. Every row is inflated fresh from the item_language layout,
 * scaled by AutoUtils, and shows that element as its text.
 */
package com.peltevan.overseas_page.view.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class LanguageAdapter extends BaseAdapter {

    private Activity mActivity;
    private String[] mLanguageList;

    public LanguageAdapter(Activity activity,String[] languagelist){
        mActivity = activity;
        mLanguageList = languagelist;
    }

    @Override
    public int getCount() {
        return mLanguageList.length;
    }

    @Override
    public Object getItem(int i) {
        return mLanguageList[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View currentView = LayoutInflater.from(mActivity).inflate(ResUtil.getLayout("item_language"),null);
        // Gives AutoUtils a 1334 by 750 reference size before scaling the row, so each freshly
        // inflated row is scaled against the same reference.
        AutoUtils.setSize(mActivity,false,1334,750);
        AutoUtils.auto(currentView);
        TextView languageText = (TextView) currentView.findViewById(ResUtil.getId("tv_language"));
        // The row text is the raw array element, the same object that getItem returns for this
        // position.
        languageText.setText(mLanguageList[i]);
        return currentView;
    }
}
