/*
 * Stand-in for Facebook login's button (a sign-in service, not rebuilt). The code signs in
 * through LoginManager, not by a click on this button, so the permissions and the fragment it is
 * given are not used.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.widget.Button;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
    }

    public void setReadPermissions(String... permissions) {
    }

    public void setFragment(Fragment fragment) {
    }
}
