/*
 * Runs the subclass's click handling inside a catch. Each exception is printed and is shown to the
 * user only when the view's context is an Activity; none reaches the caller.
 */
package com.peltevan.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public abstract class MTClickListener implements View.OnClickListener {
    @Override
    public void onClick(View view) {
        try {
            onMTClick(view);
        } catch (Exception e) {
            HandleException.printException(e);
            Context context = view.getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
                HandleException.showWrong(activity, e.toString());
            }
        }
    }

    public abstract void onMTClick(View view);
}
