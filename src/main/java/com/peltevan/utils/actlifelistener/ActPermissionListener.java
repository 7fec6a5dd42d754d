/*
 * Lets an ActListener receive a permission request's result: the request code, the requested
 * permissions and their matching grant results.
 */
package com.peltevan.utils.actlifelistener;

import android.support.annotation.NonNull;

public interface ActPermissionListener extends ActListener{

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults);

}
