/*
 * Extends ActListener with one callback, onAttach, that receives a Context.
 */
package com.peltevan.utils.actlifelistener;

import android.content.Context;

/**
 * desc: activity绑定
 */

public interface ActAttchListener extends ActListener {
    void onAttach(Context context);
}
