/*
 * requestPhonePermission wraps the caller's callback in an anonymous PermissionUtil whose success
 * and fail map onto OnPermissResponse. When requestPermission returns false, a listener on the
 * activity's LifeAttchManager fragment hands later results back to that same PermissionUtil.
 */
package com.peltevan.utils.permission;

import android.Manifest;
import android.app.Activity;

import com.peltevan.utils.actlifelistener.ActPermissionListener;
import com.peltevan.utils.actlifelistener.LifeAttchManager;

/**
 * Asks for a permission through PermissionUtil and reports the answer; the result comes back
 * through the activity's LifeAttchManager fragment.
 */
public class PermissionApply {

    /**
     * This code is sent with the request and comes back as requestId in PermissionUtil's
     * callbacks.
     */
    private static final int REQUEST_CODE_PHONE = 1;

    private Activity mActivity;

    public PermissionApply(Activity activity) {
        mActivity = activity;
    }

    public void requestPhonePermission(final OnPermissResponse response) {
        final PermissionUtil permissionUtil = new PermissionUtil() {
            @Override
            public void permissionSuccess(int requestId) {
                response.onPermissionSuccess();
            }

            @Override
            public void permissionFail(int requestId) {
                response.onPermissionFail();
            }
        };
        if (!permissionUtil.requestPermission(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE, mActivity)) {
            // Each call that gets false adds a new anonymous listener, which addListener's equals
            // check doesn't merge, so every earlier listener also receives later results.
            LifeAttchManager.getInstance().ObserveAct(mActivity, new ActPermissionListener() {
                @Override
                public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                    permissionUtil.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            });
        }
    }

    public interface OnPermissResponse {
        void onPermissionSuccess();

        void onPermissionFail();
    }
}
