/*
 * Subscribers sit in one copy-on-write list. post queues the event on the calling thread's
 * PostingThread and, unless that thread is already posting, drains the queue. For each event,
 * postEvent scans each subscriber's public methods by reflection, and deliver chooses the thread.
 * Matching goes by name prefix and isInstance, so one event can reach several methods of one
 * subscriber, including methods that take a supertype.
 */
package com.peltevan.utils.observer;

import android.os.Handler;
import android.os.Looper;

import com.peltevan.utils.HandleException;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hands each posted event to the public one-argument onEvent* methods of the registered objects
 * whose parameter type takes it, in registration order. onEvent*Async methods run off the main
 * thread, all others on it: a post from another thread is handed to the main looper.
 */
public class EventBus {

    private static volatile EventBus mInstance;

    /**
     * post can iterate while register and unregister run on other threads, and each loop sees the
     * list as it was when it began; synchronized makes contains-then-add a single step.
     */
    private final List<Object> mSubscribers = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Async deliveries each get a pooled thread, and idle threads are reused.
     */
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    /**
     * Per-thread queue and flags, so posts from different threads never share a queue or a posting
     * state.
     */
    private final ThreadLocal<PostingThread> mPostingThread = new ThreadLocal<PostingThread>() {
        @Override
        protected PostingThread initialValue() {
            return new PostingThread();
        }
    };

    public static EventBus getInstance() {
        if (mInstance == null) {
            synchronized (EventBus.class) {
                if (mInstance == null) {
                    mInstance = new EventBus();
                }
            }
        }
        return mInstance;
    }

    public synchronized void register(Object subscriber) {
        if (subscriber != null && !mSubscribers.contains(subscriber)) {
            mSubscribers.add(subscriber);
        }
    }

    public synchronized void unregister(Object subscriber) {
        mSubscribers.remove(subscriber);
    }

    /**
     * An event posted by a subscriber while it handles another is queued and delivered after it.
     */
    public void post(Object event) {
        PostingThread postingThread = mPostingThread.get();
        postingThread.mEventQueue.add(event);
        // A post made during delivery on the same thread only queues its event, and the outer
        // call's loop delivers it later.
        if (postingThread.isPosting) {
            return;
        }
        postingThread.isMainThread = Looper.myLooper() == Looper.getMainLooper();
        postingThread.isPosting = true;
        try {
            while (!postingThread.mEventQueue.isEmpty()) {
                // remove(0) takes events oldest first. If a handler for A posts B and then C, the
                // remaining subscribers get A before B and C are delivered in that order.
                postEvent(postingThread.mEventQueue.remove(0), postingThread.isMainThread);
            }
        } finally {
            // Resetting in finally keeps this thread able to post after an exception escapes the
            // loop; any events still queued go out with that thread's next post.
            postingThread.isPosting = false;
            postingThread.isMainThread = false;
        }
    }

    private void postEvent(Object event, boolean isMainThread) {
        for (Object subscriber : mSubscribers) {
            // getMethods includes inherited public methods, and the scan is repeated on every post
            // without caching.
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // isInstance(null) is false, so a null event reaches no method.
                if (method.getName().startsWith("onEvent") && types.length == 1 && types[0].isInstance(event)) {
                    // For example, onEventLoginAsync is Async, while onEventLogin and
                    // onEventAsyncLogin are UI.
                    ThreadMode mode = method.getName().endsWith("Async") ? ThreadMode.Async : ThreadMode.UI;
                    deliver(subscriber, method, event, mode, isMainThread);
                }
            }
        }
    }

    private void deliver(final Object subscriber, final Method method, final Object event, ThreadMode mode, boolean isMainThread) {
        Runnable invoke = new Runnable() {
            @Override
            public void run() {
                // A subscriber that unregistered before a handed-on delivery ran gets nothing.
                if (!mSubscribers.contains(subscriber)) {
                    return;
                }
                try {
                    method.invoke(subscriber, event);
                } catch (Exception e) {
                    // A handler's own exception arrives wrapped in an InvocationTargetException;
                    // it is logged, and the remaining deliveries go on.
                    HandleException.printException(e);
                }
            }
        };
        // UI posted from a background thread goes to the main looper, and Async posted from the
        // main thread goes to the pool. UI on the main thread and Async on a background thread run
        // at once on the posting thread.
        if (mode == ThreadMode.UI && !isMainThread) {
            mMainHandler.post(invoke);
        } else if (mode == ThreadMode.Async && isMainThread) {
            mExecutor.execute(invoke);
        } else {
            invoke.run();
        }
    }
}
