/*
 * Shows a modal real-name notice with confirm and cancel buttons and reports the choice to a
 * callback from the caller. Callers build it with the text and a flag for whether outside touches
 * may close it, then call show(ClickListenerInterface) so the callback is stored before the dialog
 * appears. onCreate inflates the layout, applies the cancel rules, then runs initView, initEvent
 * and initData in that order, because the last two need the views found first. Each button calls
 * its callback and then dismisses the dialog.
 */
package mtp.peltevan.com.overseas.view.realname.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

public class RealNameDialog extends Dialog {

    private Context context;
    private String content;
    private ClickListenerInterface clickListenerInterface;
    private TextView mRealNameContent;
    private Button btnConfirm;
    private Button btnCancel;
    private boolean touchOutside;

    public RealNameDialog(Context context, String content, boolean touchOutside) {
        // The mtp_dialog_mask style is looked up by name through ResUtil.
        super(context, ResUtil.getStyle(context, "mtp_dialog_mask"));
        this.context = context;
        this.content = content;
        this.touchOutside = touchOutside;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(ResUtil.getLayout(context, "mtp_realname_dialog"), null);
        setContentView(view);

        // setCancelable(false) blocks back and outside touches; allowing outside touches after it
        // makes the dialog cancelable again, so a caller that allows them allows back as well.
        setCancelable(false);
        setCanceledOnTouchOutside(touchOutside);
        // A transparent window background lets the layout draw its own shape without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        initView(view);
        initEvent();
        initData();

    }

    private void initView(View view) {

        mRealNameContent = (TextView) view.findViewById(ResUtil.getId(context, "mRealNameContent"));
        btnConfirm = (Button) view.findViewById(ResUtil.getId(context, "btnConfirm"));
        btnCancel = (Button) view.findViewById(ResUtil.getId(context, "btnCancel"));
    }

    private void initEvent() {

        // btnConfirm uses clickListener, whose errors are caught. btnCancel has its own listener,
        // outside that try/catch.
        btnConfirm.setOnClickListener(new clickListener());
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListenerInterface.doCancel();
                dismiss();
            }
        });
    }

    private void initData() {
        // If content is null or empty, the layout's own text stays. Otherwise the text is set and
        // made scrollable for long notices.
        if (!TextUtils.isEmpty(content)) {
            mRealNameContent.setText(content);
            mRealNameContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        }


    }

    /**
     * Use this instead of plain show(). Both button handlers call the stored callback, so it must
     * be set before any click.
     */
    public void show(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
        show();
    }

    public interface ClickListenerInterface {

        void doConfirm();

        void doCancel();
    }

    private class clickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // An exception from the callback is logged and shown through HandleException with the
            // owner activity. The dialog then stays open, because dismiss is skipped.
            try {
                if (v == btnConfirm) {
                    clickListenerInterface.doConfirm();
                    dismiss();
                } else if (v == btnCancel) {
                    clickListenerInterface.doCancel();
                    dismiss();
                }
            } catch (Exception e) {
                HandleException.printException(e);
                HandleException.showWrong(getOwnerActivity(), e.toString());
            }
        }
    }
}
