/*
 * Runs a subclass's compute step on whatever thread runs this Runnable and reports the outcome to
 * an optional callback: onSuccess or onError, then onComplete in every case.
 */
package altenor.obfuscated.request;

import java.io.IOException;

import org.json.JSONException;

public abstract class BackgroundTask<T> implements Runnable {
    private Callback<T> callback;

    public abstract T compute() throws IOException, JSONException;

    @Override
    public void run() {
        try {
            T result = compute();

            if (callback != null) {
                // An exception thrown by onSuccess is caught below as well, so the callback then
                // also receives onError.
                callback.onSuccess(result);
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onError(e);
            }
        } finally {
            if (callback != null) {
                callback.onComplete();
            }
        }
    }

    public interface Callback<T> {
        void onSuccess(T result);
        void onError(Exception e);
        void onComplete();
    }
}
