/*
 * Builds the modal loading dialog. When a LoadingDialogCreater has been installed, it builds the
 * dialog instead. Otherwise a built-in layout with a message and a frame animation is shown in a
 * transparent, mask-styled dialog that the back key cannot dismiss. The enclosing class also
 * serves as a touch listener that swallows every touch.
 */
package com.peltevan.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltevan.view.util.LoadingDialogCreater;

public class Hug implements View.OnTouchListener {
    public static class MTPLoadingDialog extends Dialog {
        public MTPLoadingDialog(Context context) {
            super(context, ResUtil.getStyle(context, "mtp_dialog_mask"));
            Window window = getWindow();
            window.setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    /**
     * Static, so one creator set through setLoadingDialogCreater applies to every later call in
     * the process until it is replaced.
     */
    private static LoadingDialogCreater mLoadingDialogCreater = null;

    public static void setLoadingDialogCreater(LoadingDialogCreater loadingDialogCreater) {
        mLoadingDialogCreater = loadingDialogCreater;
    }

    /**
     * Both branches use the same localized loading text; only the code that builds the dialog
     * differs.
     */
    public static Dialog createLoadingDialog(Activity context) {
        return mLoadingDialogCreater != null ? mLoadingDialogCreater
                .createDialog(context, context.getString(ResUtil.getString(context, "mtsdk_message_dialog_loading_txt")))
                : createLoadingDialog(context, context.getString(ResUtil.getString(context, "mtsdk_message_dialog_loading_txt")));
    }

    /**
     * 得到自定义的progressDialog
     */

    public static Dialog createLoadingDialog(Activity context, String msg) {

        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(ResUtil.getLayout(context, "mtp_common_loading_dialog"), null);// 得到加载view
        LinearLayout layout = (LinearLayout) v.findViewById(ResUtil.getId(context, "lin_dialog_view"));// 加载布局


        LinearLayout.LayoutParams lpContainer = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(lpContainer);
        // 提示文字
        TextView tipTextView = (TextView) v.findViewById(ResUtil.getId(context, "tv_loading_message"));
        tipTextView.setText(msg);// 设置加载信息

        ImageView loadingImage = (ImageView) v.findViewById(ResUtil.getId(context, "iv_loading_animation"));
        // The hug drawable must be an animation resource, because the background is cast to
        // AnimationDrawable below and started before the dialog is shown.
        loadingImage.setBackgroundResource(ResUtil.getDrawable(context, "hug"));

        AnimationDrawable loadingAnimation = (AnimationDrawable) loadingImage.getBackground();

        loadingAnimation.start();




        Dialog loadingDialog = new MTPLoadingDialog(context);
        loadingDialog.setCancelable(false);// 不可以用“返回键”取消
        loadingDialog.setContentView(v);// 设置布局
        return loadingDialog;

    }




    /**
     * Returning true marks each touch event as consumed, so the view's own touch handling does not
     * receive it.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
