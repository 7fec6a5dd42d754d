/*
 * Base for single-consumer work loops. Producers call schedule() with a delay, and the subclass's
 * runLoop, started by running this object as a Runnable, pulls items with take() once they are
 * due. The queue is unbounded, and items with delay 0 are available at once.
 */
package altenor.obfuscated.cache;

import android.content.Context;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.TimeUnit;

public abstract class TaskQueue<T> implements Runnable {
    private final DelayQueue<DelayedItem<T>> delayQueue = new DelayQueue<>();
    private final Context context;

    public TaskQueue(Context context) {
        this.context = context;
    }

    protected abstract void runLoop();

    public void schedule(T task, long delayMillis) {
        DelayedItem<T> delayedTask = new DelayedItem<>(task, delayMillis, TimeUnit.MILLISECONDS);
        delayQueue.offer(delayedTask);
    }

    protected T take() throws InterruptedException {
        // This blocks until the earliest item's delay has expired.
        return delayQueue.take().getItem();
    }

    @Override
    public void run() {
        this.runLoop();
    }
}
