/*
 * Forwards every broadcast it receives to one listener, whatever its action or extras; the filter
 * it is registered with decides which broadcasts arrive.
 */
package mtp.morningtec.com.overseas.presenter.util.googlepay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the store's "purchases updated" broadcast on to its listener.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A receiver built with a null listener receives broadcasts and drops them.
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
