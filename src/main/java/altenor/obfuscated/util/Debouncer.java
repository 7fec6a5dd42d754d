/*
 * Runs only the last of a burst of runnables. Each call cancels the still-pending one and posts
 * the new one after the delay, on a single HandlerThread shared by every instance.
 */
package altenor.obfuscated.util;

import android.os.Handler;
import android.os.HandlerThread;

public class Debouncer {
    /**
     * The thread is static and started by the first Debouncer created, so all debounced work runs
     * on this one thread.
     */
    private static final HandlerThread workerThread = new HandlerThread("DebouncedHandler");
    // The period to hold off on sending updates
    private int delayMs = 500;
    private Handler handler;
    private Runnable pending;

    public Debouncer() {
        ensureHandler();
    }

    public Debouncer(int delayMs) {
        this.delayMs = delayMs;
        ensureHandler();
    }

    private void ensureHandler() {
        // The thread is shared, so its start is guarded by the class, not by this instance.
        synchronized (Debouncer.class) {
            if (!workerThread.isAlive()) {
                workerThread.start();
            }
        }
        // getLooper waits until the started thread has prepared its looper.
        handler = new Handler(workerThread.getLooper());
    }

    public void debounce(Runnable runnable) {
        debounceWithDelay(runnable, delayMs);
    }

    public void debounceWithDelay(Runnable runnable, int delayMs) {
        // Only the latest runnable is tracked. For calls at 0, 200 and 400 ms with a 500 ms delay,
        // only the third runs, at about 900 ms.
        if (pending != null) handler.removeCallbacks(pending);
        pending = runnable;
        handler.postDelayed(runnable, delayMs);
    }
}
