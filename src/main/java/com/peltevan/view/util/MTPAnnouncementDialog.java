/*
 * Announcement dialog that shows a text body and a close control, with its theme, layout and view
 * ids looked up by name through ResUtil. The views are built in onCreate. Tapping close calls the
 * listener given to setClickListener, and the dialog does not dismiss itself on that tap.
 */
package com.peltevan.view.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltevan.utils.HandleException;
import com.peltevan.utils.ResUtil;

/**
 * 公告dialog
 *
 */
public class MTPAnnouncementDialog extends Dialog {

	private Context context;
	private RelativeLayout btnClose;
	private TextView tvContent;
	private ClickListenerInterface clickListenerInterface;
	private String content;
	private boolean touchOutside;

	public interface ClickListenerInterface {
		void doConfirm();
	}

	public MTPAnnouncementDialog(Context context, String content, boolean touchOutside) {
		super(context, ResUtil.getStyle(context, "mtp_dialog_mask"));
		this.context = context;
		this.content = content;
		this.touchOutside = touchOutside;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(ResUtil.getLayout(context, "mtp_common_announcement"), null);
		setContentView(view);
		setCanceledOnTouchOutside(touchOutside);
		tvContent = view.findViewById(ResUtil.getId(context, "tv_content"));
		btnClose = view.findViewById(ResUtil.getId(context, "rl_close"));

		// Empty or null content keeps the layout's own text; text that is set scrolls inside the
		// view when it is long.
		if (!TextUtils.isEmpty(content)) {

			tvContent.setText(content);
			tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
		}
		btnClose.setOnClickListener(new clickListener());
	}

	public void setClickListener(ClickListenerInterface clickListenerInterface) {
		this.clickListenerInterface = clickListenerInterface;
	}


	private class clickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Any exception from the callback, including a NullPointerException when no listener
			// was set, is logged and shown against the owner activity instead of propagating.
			try {
				if (v == btnClose) {
					clickListenerInterface.doConfirm();
				}
			}catch (Exception e){
				HandleException.printException(e);
				HandleException.showWrong(getOwnerActivity(),e.toString());
			}
		}

	}
}
