/*
 * Starts the support service on any broadcast it receives; the intent's action and extras are
 * never read.
 */
package altenor.obfuscated.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teldevo.support.service.Service;

public class ServiceStartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Service.start(context);
    }
}
