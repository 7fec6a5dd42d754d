/*
 * Gathers the device's phone information as a string after asking for the phone permission, and
 * hands that string to a PhoneDataGetter.
 */
package com.peltevan.storage;

import android.app.Activity;

import com.peltevan.utils.SystemUtil;
import com.peltevan.utils.permission.PermissionApply;

public class PhoneInfoRequestImpl {

    private PermissionApply mPermissionApply;
    private Activity mActivity;

    public PhoneInfoRequestImpl(Activity activity) {
        mPermissionApply = new PermissionApply(activity);
        mActivity=activity;
    }

    public void postPhoneInfo(PhoneDataGetter getter) {
        // Both permission outcomes read the same string and pass it on, so the getter receives it
        // whether the permission is granted or refused.
        mPermissionApply.requestPhonePermission(new PermissionApply.OnPermissResponse() {
            @Override
            public void onPermissionSuccess() {
                String s = SystemUtil.getPhoneInfoToString(mActivity);
                getter.onGet(s);
            }

            @Override
            public void onPermissionFail() {
                String s = SystemUtil.getPhoneInfoToString(mActivity);
                getter.onGet(s);
            }
        });

    }


    public interface PhoneDataGetter {
        void onGet(String phoneData);
    }


}
