/*
 * Shows a one-second overlay at the top center of an activity, announcing that the stored nickname
 * joined the game. The singleton uses mToastView as its busy flag: while it is non-null the
 * overlay is attached, and further showToast calls are ignored. After the delay, a runnable on the
 * UI thread removes the view and clears mWindowManager and mToastView, allowing the next toast.
 */
package com.peltevan.overseas_page.utils;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.peltevan.storage.util.SPUtil;
import com.peltevan.utils.AutoUtils;
import com.peltevan.utils.ResUtil;

public class ToastFloatingWindow {

    private static ToastFloatingWindow mInstance;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams wmParams;
    private View mToastView;


    private ToastFloatingWindow() {
    }

    public static ToastFloatingWindow getInstance() {
        if (null == mInstance) {
            synchronized(ToastFloatingWindow.class) {
                if (null == mInstance) {
                    mInstance = new ToastFloatingWindow();
                }
            }
        }
        return mInstance;
    }

    public void showToast(final Activity activity){
        if(mToastView == null){
            // The activity's own window manager is used and the params keep their default window
            // type, so the overlay is attached to that activity's window.
            mWindowManager = activity.getWindowManager();
            wmParams = new WindowManager.LayoutParams();
            wmParams.format = PixelFormat.TRANSLUCENT; // 背景透明
            wmParams.windowAnimations = android.R.style.Animation_Translucent;//设置进入退出动画效果
            // These flags let touches and key input keep reaching the activity beneath the
            // overlay.
            wmParams.flags = //不会获取焦点,不拦截窗口外的触摸
                    WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_FULLSCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                    | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
                    | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
            //设置宽高
            wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            wmParams.alpha = 0.8f; // 透明度

            //设置初始位置
            wmParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

            //取出悬浮窗View
            mToastView = activity.getLayoutInflater().inflate(ResUtil.getLayout("toast_view"), null);
            TextView toastText = (TextView)mToastView.findViewById(ResUtil.getId("toast_text"));
            // When no nickname is saved under user_nick, the localized guest string is used
            // instead.
            String userNick = SPUtil.getInstance().getString("user_nick", ResUtil.getStringToString("guest"));
            toastText.setText(userNick+ResUtil.getStringToString("join_game"));
            AutoUtils.setSize(activity,false,1334,750);
            AutoUtils.auto(mToastView);
            //添加mToastView
            mWindowManager.addView(mToastView, wmParams);
            // new Handler() binds to the calling thread's Looper, so showToast must run on a
            // thread that has one. runOnUiThread then makes sure the removal happens on the
            // activity's UI thread.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing both fields after removal is what lets a later showToast
                            // build and add a new view. A view whose activity was destroyed in
                            // the meantime was already taken off with its windows.
                            if (mToastView.isAttachedToWindow()) {
                                mWindowManager.removeView(mToastView);
                            }
                            mWindowManager = null;
                            mToastView = null;
                        }
                    });
                }
            }, 1000); //延迟1秒执行
        }
    }
}
