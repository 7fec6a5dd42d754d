/*
 * Sends user profiles to the server one at a time. Each UserProfile taken from this queue is
 * passed to a DeviceSyncTask and synced. Any exception other than an interrupt is printed and the
 * loop moves on to the next profile; an interrupt ends the loop.
 */
package altenor.obfuscated.cache;

import android.content.Context;

import altenor.obfuscated.model.UserProfile;
import altenor.obfuscated.request.DeviceSyncTask;

public class MessageDispatcher extends TaskQueue<UserProfile> {
    private final Context context;

    public MessageDispatcher(Context context) {
        super(context);
        this.context = context;
    }

    public static String priorityImmediate = "immediate";

    @Override
    public void runLoop() {
        while (true) {
            try {
                UserProfile profile = take();
                new DeviceSyncTask(context, profile, false).sync();
            } catch (InterruptedException e) {
                e.printStackTrace();
                return;
            } catch (Exception e) {
                // ignore
                e.printStackTrace();
            }
        }
    }
}
