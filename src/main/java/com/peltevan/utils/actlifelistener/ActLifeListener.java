/*
 * Declares the activity lifecycle callbacks, from onCreate with the saved Bundle through
 * onDestroy, for ActListener implementers.
 */
package com.peltevan.utils.actlifelistener;

import android.os.Bundle;

/**
 * desc: activity生命周期监听者
 */

public interface ActLifeListener extends ActListener {

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onStop();

    void onResume();

    void onPause();

    void onDestroy();

}
