/*
 * getSupportActLifeListenerFragment finds or adds one tagged headless fragment per activity, and
 * ObserveAct adds a listener to it. The fragment forwards each of its own callbacks to the
 * listeners that implement the matching sub-interface, in the order they were added. Listeners are
 * held only by that fragment instance, so a new fragment starts with an empty list.
 */
package com.peltevan.utils.actlifelistener;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches an activity through a headless framework Fragment added to it (the game's activity is
 * a plain Activity), and hands its lifecycle and permission results to the listeners observing
 * it.
 */
public class LifeAttchManager {

    /**
     * The tag identifies the fragment in each activity's FragmentManager, so repeated calls for
     * one activity reuse one fragment instead of adding more.
     */
    private static final String TAG = "com.peltevan.utils.actlifelistener.LifeAttchManager";
    private static final LifeAttchManager mInstance = new LifeAttchManager();

    public static LifeAttchManager getInstance() {
        return mInstance;
    }

    /**
     * A listener receives only callbacks that happen after this call. For a new fragment,
     * executePendingTransactions has already moved it up to the activity's current state, so
     * earlier steps such as onAttach and onCreate are already past.
     */
    public void ObserveAct(Activity activity, ActListener listener) {
        ((LifeListenerFragment) getSupportActLifeListenerFragment(activity)).addListener(listener);
    }

    /**
     * The activity's listener fragment, added and attached at once if it has none yet.
     */
    public Fragment getSupportActLifeListenerFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new LifeListenerFragment();
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, where commit would throw.
            fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            // Runs the add now, so a second call right after finds the fragment by tag instead of
            // adding a duplicate, and the returned fragment is already attached.
            fm.executePendingTransactions();
        }
        return fragment;
    }

    public static class LifeListenerFragment extends Fragment {

        /**
         * Copy-on-write lets a listener add another listener during a callback without a
         * ConcurrentModificationException; the loop already running goes over its snapshot and
         * skips the new one.
         */
        private final List<ActListener> mListeners = new CopyOnWriteArrayList<>();

        void addListener(ActListener listener) {
            // contains compares with equals, so the same listener object is added only once; null
            // is ignored.
            if (listener != null && !mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // As in each callback below, listeners run after super, each in the order it was
            // added.
            for (ActListener listener : mListeners) {
                if (listener instanceof ActAttchListener) {
                    ((ActAttchListener) listener).onAttach(context);
                }
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            for (ActListener listener : mListeners) {
                if (listener instanceof ActLifeListener) {
                    ((ActLifeListener) listener).onCreate(savedInstanceState);
                }
            }
        }

        @Override
        public void onStart() {
            super.onStart();
            for (ActListener listener : mListeners) {
                if (listener instanceof ActLifeListener) {
                    ((ActLifeListener) listener).onStart();
                }
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            for (ActListener listener : mListeners) {
                if (listener instanceof ActLifeListener) {
                    ((ActLifeListener) listener).onResume();
                }
            }
        }

        @Override
        public void onPause() {
            super.onPause();
            for (ActListener listener : mListeners) {
                if (listener instanceof ActLifeListener) {
                    ((ActLifeListener) listener).onPause();
                }
            }
        }

        @Override
        public void onStop() {
            super.onStop();
            for (ActListener listener : mListeners) {
                if (listener instanceof ActLifeListener) {
                    ((ActLifeListener) listener).onStop();
                }
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            for (ActListener listener : mListeners) {
                if (listener instanceof ActLifeListener) {
                    ((ActLifeListener) listener).onDestroy();
                }
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The platform calls this only for permission requests made through this fragment,
            // passing back that request's code.
            for (ActListener listener : mListeners) {
                if (listener instanceof ActPermissionListener) {
                    ((ActPermissionListener) listener).onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }
}
