/*
 * Requests Android runtime permissions through a fragment obtained from LifeAttchManager and
 * interprets the result. requestPermission stores the request code in mRequestCode. It then
 * reports success at once if every permission is already granted, or asks the fragment to request
 * the missing ones. onRequestPermissionsResult acts only on the code stored by the latest request,
 * and its outcome is reported through permissionSuccess or permissionFail, which only log.
 */
package com.peltevan.utils.permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.peltevan.utils.actlifelistener.LifeAttchManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private final String TAG = "PermissionUtil";
    /**
     * This is the code used until requestPermission overwrites it, and both the request and the
     * callback read it. A second request made before the first result arrives replaces the code
     * the callback compares against.
     */
    private int mRequestCode = 153;
    public PermissionUtil(){

    }

    /**
     * 请求权限
     *
     * @return 若已经获取了权限，返回true，否则，返回false
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestPermission(String[] permissions, int requestCode, Activity activity) {
        mRequestCode = requestCode;
        // 验证是否许可权限
        if (checkPermissions(permissions, activity)) {
            permissionSuccess(mRequestCode);
            return true;
        } else {
            // 如果需要的话就申请权限
            List<String> needPermissions = getDeniedPermissions(permissions, activity);
            // The result goes to this fragment, so this class sees it only when
            // onRequestPermissionsResult is called with it.
            Fragment fragment = LifeAttchManager.getInstance().getSupportActLifeListenerFragment(activity);
            fragment.requestPermissions(needPermissions.toArray(new String[needPermissions.size()]), mRequestCode);
            return false;
        }
    }

    /**
     * 处理权限申请的回调结果
     *
     * @return 当前申请的权限被拒绝时返回false，否则返回true
     */
    public boolean onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                              @NonNull int[] grantResults) {
        if (requestCode == mRequestCode) {
            // An empty grant array means the request was cancelled, so it counts as refused.
            if (grantResults.length > 0 && verifyPermissions(grantResults)) {
                permissionSuccess(mRequestCode);
                return true;
            } else {
                permissionFail(mRequestCode);
                return false;
            }
        }

        // Results for other request codes are ignored and reported as true, with no logging.
        return true;
    }

    /**
     * 检测是否所有的权限都已经授权
     */
    private boolean checkPermissions(String[] permissions, Activity activity) {
        // Below API 23, permissions are granted at install time, so the check passes without
        // inspecting each one.
        if (Build.VERSION.SDK_INT >= 23) {
            for (String permission : permissions) {
                // The check stops at the first permission that is not granted, and an empty array
                // yields true.
                if (ContextCompat.checkSelfPermission(activity, permission)
                        != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * 确认所有的权限是否都已经授权过了
     */
    private boolean verifyPermissions(int[] grantResults) {
        // An empty array would pass here, which is why the caller checks its length first.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * 获取权限集中需要申请权限的列表
     */
    private List<String> getDeniedPermissions(String[] permissions, Activity activity) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            // A permission is requested again if it is not granted or if the system says a
            // rationale should be shown for it.
            if (ContextCompat.checkSelfPermission(activity,
                    permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(activity,
                            permission)) {
                needRequestPermissionList.add(permission);
            }
        }

        return needRequestPermissionList;


    }


    public void permissionSuccess(int requestId) {
        Log.d(TAG, "获取权限成功" + "=" + requestId);
    }

    /**
     * 获取权限失败调用的方法
     */
    public void permissionFail(int requestId) {
        Log.d(TAG, "获取权限失败" + "=" + requestId);
    }
}
