/*
 * Contract for building a loading Dialog from a context and a message.
 */
package com.peltevan.view.util;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载dialog的创建
 */

public interface LoadingDialogCreater {
	public Dialog createDialog(Context context, String msg);
}
