/*
 * Pairs an item with an absolute expiry time in milliseconds, so a DelayQueue releases it only
 * once that time is reached. Items are ordered by remaining delay, earliest expiry first.
 */
package altenor.obfuscated.cache;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

public class DelayedItem<T> implements Delayed {

    private final T item;
    private final long expiryTime;

    public DelayedItem(T item, long timeout, TimeUnit timeUnit) {
        this.item = item;
        // Expiry is fixed at construction. A 1000 ms timeout created at time T expires at T +
        // 1000, however late it is offered.
        this.expiryTime = now() +
                TimeUnit.MILLISECONDS.convert(timeout, timeUnit);
    }

    private final long now() {
        return System.currentTimeMillis();
    }

    @Override
    public int compareTo(Delayed o) {
        return this.compareDelay(o);
    }

    public int compareDelay(Delayed other) {
        long diff = this.getDelay(TimeUnit.MILLISECONDS) - other.getDelay(TimeUnit.MILLISECONDS);
        // The long difference is reduced to -1, 0 or 1 rather than cast to int, which could
        // overflow for large gaps.
        return diff == 0 ? 0 : ((diff < 0) ? -1 : 1);
    }

    @Override
    public long getDelay(TimeUnit timeUnit) {
        return timeUnit.convert(expiryTime - now(),
                TimeUnit.MILLISECONDS);
    }

    public T getItem() {
        return item;
    }
}
