/*
 * Message dialog with a confirm button whose label can be replaced, built from a layout, theme and
 * view ids looked up by name through ResUtil. In the default mode the button calls the listener
 * given to setClickListener. With showConfirm false, the button is hidden and the dialog instead
 * closes itself 2000 ms after appearing, then calls the same listener. The timer hooks are
 * installed in onCreate, which Dialog runs before the first show notification, so the show
 * listener is in place when that notification fires.
 */
package com.peltevan.view.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

/**
 * 弹窗，带确定按钮
 */
public class MTPDialog extends Dialog {

    private Context context;
    private Button btnConfirm;
    private TextView tvContent;
    private ClickListenerInterface clickListenerInterface;
    private String content;
    private String butValue;
    private boolean touchOutside;
    /**
     * Defaults to true, so the four-argument constructor keeps the button and sets no timer.
     */
    private boolean showConfirm = true;
    private final static int DISMISS_TIME = 2000;//单位毫秒

    /**
     * Created only in the hidden-button mode; the delayed message it receives closes the dialog
     * and confirms.
     */
    private Handler cancelHandler;

    public interface ClickListenerInterface {
        void doConfirm();
    }

    public MTPDialog(Context context, String content, String butValue, boolean touchOutside) {
        super(context, ResUtil.getStyle(context, "mtp_dialog_mask"));
        this.context = context;
        this.content = content;
        this.butValue = butValue;
        this.touchOutside = touchOutside;
    }

    public MTPDialog(Context context, String content, String butValue, boolean touchOutside, boolean showconfirm) {
        super(context, ResUtil.getStyle(context, "mtp_dialog_mask"));
        this.context = context;
        this.content = content;
        this.butValue = butValue;
        this.touchOutside = touchOutside;
        this.showConfirm = showconfirm;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResUtil.getLayout(context, "mtp_common_dialog"), null);
        setContentView(view);
        setCanceledOnTouchOutside(touchOutside);
        // A transparent window background leaves only the layout's own shape visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        tvContent = view.findViewById(ResUtil.getId(context, "tv_content"));
        btnConfirm = view.findViewById(ResUtil.getId(context, "but_confirm"));
        if (!TextUtils.isEmpty(content)) {

            tvContent.setText(content);
            tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }
        if (!TextUtils.isEmpty(butValue)) {
            btnConfirm.setText(butValue);
        }
        // Without a visible button, the timer is the only way to confirm. It installs the dialog's
        // show and dismiss listeners, so a caller that sets its own afterwards replaces them.
        if(!showConfirm){
            btnConfirm.setVisibility(View.GONE);
            setOnShowListener(context);
        }
        // The listener is still attached in the hidden mode, but a GONE view receives no taps.
        btnConfirm.setOnClickListener(new clickListener());
    }

    /**
     * The timer is armed in onShow, so the 2000 ms count starts when the dialog appears, not when
     * it is created, and disarmed on dismiss. The handler uses the main looper because dismiss
     * touches the view.
     */
    private void setOnShowListener(Context context){
        cancelHandler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Dismiss runs before confirmation; with no listener set, the dialog just closes.
                dismiss();
                if (clickListenerInterface != null) {
                    clickListenerInterface.doConfirm();
                }
            }
        };
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                cancelHandler.sendMessageDelayed(Message.obtain(), DISMISS_TIME);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Closing by back, an outside tap or dismiss drops a pending message, so it
                // neither confirms afterwards nor closes a later showing early.
                cancelHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Exceptions from the callback, including a NullPointerException when no listener was
            // set, are logged and shown against the owner activity.
            try {
                if (v == btnConfirm) {
                    clickListenerInterface.doConfirm();
                }
            } catch (Exception e) {
                HandleException.printException(e);
                HandleException.showWrong(getOwnerActivity(), e.toString());
            }
        }
    }
}
