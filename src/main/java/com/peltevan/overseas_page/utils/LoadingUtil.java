/*
 * Shows one full-screen, non-cancelable loading dialog whose text cycles through three strings,
 * and removes it again. All state lives in the two static fields. showLoading builds the dialog
 * and animator only when no dialog exists, so repeated calls do nothing until hideLoading runs.
 * hideLoading cancels the animator, dismisses the dialog and clears both fields so the next
 * showLoading starts fresh.
 */
package com.peltevan.overseas_page.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class LoadingUtil {

    private static AlertDialog dialog;
    private static ValueAnimator animator;

    public static void showLoading(Activity activity) {
        if (dialog == null) {
            View loading = activity.getLayoutInflater().inflate(ResUtil.getLayout("loading_view"), null);
            final TextView loadingText = (TextView)loading.findViewById(ResUtil.getId("loading"));
            // Over each 1500 ms cycle the value runs 0, 1, 2 and briefly reaches 3 at the cycle's
            // end. No branch matches 3, so the third text stays shown until the next cycle
            // restarts at 0.
            animator = ValueAnimator.ofInt(0, 3);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    if(value == 0){
                        loadingText.setText(ResUtil.getStringToString("loading1"));
                    }else if(value == 1){
                        loadingText.setText(ResUtil.getStringToString("loading2"));
                    }else if(value == 2){
                        loadingText.setText(ResUtil.getStringToString("loading3"));
                    }
                }
            });
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setDuration(1500);
            animator.start();
            AutoUtils.setSize(activity,false,1334,750);
            AutoUtils.auto(loading);
            dialog = new AlertDialog.Builder(activity, ResUtil.getStyle("dialog")).create();
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // show() comes before setContentView on the window because AlertDialog installs its
            // own layout when first shown, which would replace a view set earlier.
            // requestWindowFeature has to come before that content is added.
            dialog.show();
            dialog.getWindow().setContentView(loading);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  //全屏
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    public static void hideLoading() {
        if(dialog != null){
            // The animator is cancelled first so its listener stops writing to the text view of a
            // dialog being dismissed.
            animator.cancel();
            dialog.dismiss();
            dialog = null;
            animator = null;
        }
    }
}
