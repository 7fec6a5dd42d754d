/*
 * setSize works out two static ratios from the activity's display metrics, and auto then walks a
 * view tree and multiplies its layout values by them in place. setSize must run first, and every
 * later auto call shares the same ratios until the next setSize. auto scales the current values,
 * so running it twice on one tree scales that tree twice.
 */
package com.peltevan.utils;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Scales views laid out in the pixels of a design screen (setSize) to this screen: sizes,
 * margins and paddings across by the width ratio, down by the height ratio, text by the smaller.
 */
public class AutoUtils {

    /**
     * Zero until setSize runs; auto treats zero as "not set".
     */
    private static float mScaleX;
    private static float mScaleY;

    public static void setSize(Activity act, boolean hasStatusBar, int designWidth, int designHeight) {
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        int height = dm.heightPixels;
        if (hasStatusBar) {
            int id = act.getResources().getIdentifier("status_bar_height", "dimen", "android");
            // The status bar height is looked up by its framework resource name and is subtracted
            // only when it exists. For example, 1920 px with a 72 px bar leaves 1848 px, and
            // against a 1920 design height mScaleY is 0.9625.
            height -= id > 0 ? act.getResources().getDimensionPixelSize(id) : 0;
        }
        mScaleX = (float) dm.widthPixels / designWidth;
        mScaleY = (float) height / designHeight;
    }

    /**
     * Scales the view and its children; before setSize it does nothing.
     */
    public static void auto(View view) {
        if (mScaleX == 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp != null) {
            // Only positive sizes scale, so MATCH_PARENT and WRAP_CONTENT, which are negative
            // constants, stay as they are. With mScaleX at 1.5, a width of 100 becomes 150.
            if (lp.width > 0) {
                lp.width = x(lp.width);
            }
            if (lp.height > 0) {
                lp.height = y(lp.height);
            }
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams mp = (ViewGroup.MarginLayoutParams) lp;
                mp.setMargins(x(mp.leftMargin), y(mp.topMargin), x(mp.rightMargin), y(mp.bottomMargin));
            }
        }
        view.setPadding(x(view.getPaddingLeft()), y(view.getPaddingTop()), x(view.getPaddingRight()), y(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The smaller ratio lets text fit both ways: with ratios 1.5 and 0.9625, 20 px text
            // becomes 19.25 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * Math.min(mScaleX, mScaleY));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Depth-first recursion, so each descendant is scaled once per auto call on the
                // root.
                auto(group.getChildAt(i));
            }
        }
    }

    private static int x(int px) {
        return Math.round(px * mScaleX);
    }

    private static int y(int px) {
        return Math.round(px * mScaleY);
    }
}
