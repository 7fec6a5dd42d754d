/*
 * Runs a Runnable on a worker executor or on the main thread, optionally after a delay. init()
 * must run first. It stores the shared executor and a main-thread Handler, and starts a TaskQueue
 * loop on that executor. The loop takes each delayed task once its time is up and routes it by
 * mode. submit() routes undelayed tasks directly and hands delayed ones to that queue.
 */
package altenor.obfuscated.cache;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.Executor;

public class DispatchTask {
    /**
     * These are static and set only by init(), so every task shares one executor, Handler and
     * queue.
     */
    private static Executor executor;
    private static Handler mainHandler;
    private static TaskQueue<DispatchTask> queue;
    protected final Runnable runnable;
    // 0: worker thread, 1: main thread
    protected int mode = 0;
    protected int delay = 0;

    public DispatchTask(Runnable runnable) {
        this.runnable = runnable;
    }

    public static DispatchTask create(Runnable runnable) {
        return new DispatchTask(runnable);
    }

    /**
     * init dispatcher before create a task.
     *
     * @param context  application context to access main handler of UI thread.
     * @param executor a worker thread pool.
     */
    public static void init(Context context, Executor executor) {
        DispatchTask.executor = executor;
        mainHandler = new Handler(context.getMainLooper());
        queue = new TaskQueue<DispatchTask>(context) {
            @Override
            protected void runLoop() {
                // The loop never exits; an interrupt is printed and it goes back to waiting. A
                // delayed task is routed by the mode it had when submitted.
                while (true) {
                    try {
                        DispatchTask task = take();
                        if (task.getMode() == 0) {
                            executor.execute(task.getRunnable());
                        } else {
                            mainHandler.post(task.getRunnable());
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        // The loop holds one executor thread for as long as it runs, so worker tasks need at least
        // one other thread in the pool.
        executor.execute(queue);
    }

    public DispatchTask setMode(int mode) {
        this.mode = mode;
        return this;
    }

    protected Runnable getRunnable() {
        return runnable;
    }

    protected int getMode() {
        return mode;
    }

    public DispatchTask setDelay(int delay) {
        this.delay = delay;
        return this;
    }

    public void submit() {
        // A task with a null runnable is silently dropped.
        if (runnable != null) {
            // The delay is in milliseconds because TaskQueue.schedule takes milliseconds; for
            // example, setDelay(15000) runs the task about 15 s later.
            if (this.delay > 0) {
                queue.schedule(this, this.delay);
            } else if (this.mode == 0) {
                executor.execute(runnable);
            } else {
                mainHandler.post(runnable);
            }
        }
    }
}
