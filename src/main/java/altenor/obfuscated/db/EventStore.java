/*
 * Stores JSON events in the "events" SQLite table and tells registered listeners about adds,
 * updates, removals and bulk read marking. Each public data method takes a process-wide read or
 * write lock around its database work, and listeners live in a static copy-on-write list that
 * every EventStore instance shares. Integer status codes carry the flow. addEvent writes the state
 * it is given, importEvents writes 2, markRead moves 1 and 2 to 3, and markFailed and discardStale
 * move 0 to 4.
 */
package altenor.obfuscated.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import altenor.obfuscated.event.Event;
import altenor.obfuscated.event.EventFactory;
import altenor.obfuscated.event.StatusEvent;

public class EventStore {
    private static final String[] COLUMNS =
        {"_id", "type", "timestamp", "json", "status"};
    private final SupportDatabase database;
    // notified on the socket's and the sync's threads while screens add and remove themselves
    private static final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * The lock is static, so separate EventStore instances still serialize their writers. addEvent
     * and markRead notify listeners after releasing it, while takeEvent and markFailed notify
     * while still holding the write lock.
     */
    private static final ReadWriteLock lock = new ReentrantReadWriteLock();

    public static interface EventListener {
        void onEventAdded(Event event);

        void onEventUpdated(Event event);

        void onEventRemoved(Event event);

        void onCleared();
    }

    public EventStore(Context ctx) {
        database = SupportDatabase.getInstance(ctx);
    }

    /**
     * Rebuilds the event from the row the cursor points to and sets the given state on it
     * explicitly. Listeners therefore get the new state instead of the status the query read
     * before the update.
     */
    private void dispatchUpdate(int state, Cursor cursor) {
        final Event event = EventFactory.fromCursor(cursor);
        if (event != null) {
            event.setState(state);
            for (EventListener l : listeners) {
                l.onEventUpdated(event);
            }
        }
    }

    /**
     * A JSONException while building the event is printed and swallowed, so listeners are skipped
     * but the inserted row stays.
     */
    private void notifyAdded(long id, int state, JSONObject json) {
        try {
            final Event event = EventFactory.create(id, state, json);
            if (event != null) {
                for (EventListener l : listeners) {
                    l.onEventAdded(event);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    /**
     * Deduplicates on the pair of ticket_id and timestamp. A row that already has the same pair is
     * left untouched whatever its status; otherwise the event is inserted with status 2. A missing
     * key throws JSONException, which aborts the whole import in importEvents.
     */
    private void insertIfAbsent(SQLiteDatabase db, JSONObject data) throws JSONException {
        final String[] columns = {"_id", "status"};
        final String selection = "ticket_id = ? AND timestamp = ?";
        final String[] selectionArgs = {data.getString("ticket_id"), data.getString("timestamp")};
        final Cursor cursor = db.query("events", columns, selection, selectionArgs, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("ticket_id", data.getString("ticket_id"));
                values.put("timestamp", data.getString("timestamp"));
                values.put("type", data.getString("type"));
                values.put("status", 2);
                values.put("json", data.toString());
                db.insert("events", null, values);
            }
        } finally {
            cursor.close();
        }
    }

    private void notifyRemoved(Event event) {
        for (EventListener l : listeners) {
            l.onEventRemoved(event);
        }
    }

    private void notifyUpdated(long id, int state, JSONObject json) {
        try {
            final Event event = EventFactory.create(id, state, json);
            if (event != null) {
                for (EventListener l : listeners) {
                    l.onEventUpdated(event);
                }
            }
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    private void notifyCleared() {
        for (EventListener l : listeners) {
            l.onCleared();
        }
    }

    /**
     * Returns the new row id, or for state 1 the reply_to id, and returns -1 when a required key
     * is missing or the insert fails. When the result isn't -1, listeners get onEventUpdated for
     * the rewrite and onEventAdded for every other case.
     */
    public long addEvent(JSONObject event, int state) {
        final SQLiteDatabase db = database.getWritableDatabase();
        final ContentValues values = new ContentValues();
        boolean isUpdated = false;
        long result = -1;
        lock.writeLock().lock();
        try {
            values.put("ticket_id", event.getString("ticket_id"));
            values.put("timestamp", event.getString("timestamp"));
            values.put("type", event.getString("type"));
            values.put("json", event.toString());
            values.put("status", state);
            if (state == 0) {
                result = db.insert("events", null, values);
            } else if (state == 1) {
                // state 1 rewrites the row named by "reply_to" instead of inserting
                if (event.has("reply_to")) {
                    result = event.getLong("reply_to");
                    try {
                        db.update("events", values, "_id = " + event.getInt("reply_to"), null);
                        isUpdated = true;
                    } catch (JSONException je) {
                        je.printStackTrace();
                    }
                } else {
                    // This exception is not a JSONException, so it escapes to the caller, although
                    // the finally block still releases the lock.
                    throw new IllegalStateException("set STATUS_SENT with no reply_to provided");
                }
            } else {
                result = db.insert("events", null, values);
            }
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            lock.writeLock().unlock();
            if (result != -1) {
                if (isUpdated) {
                    notifyUpdated(result, state, event);
                } else {
                    notifyAdded(result, state, event);
                }
            }
        }
        return result;
    }

    /**
     * Reads and deletes the row under one write lock so that no other caller can take the same
     * event. It returns null and notifies no one when the id doesn't exist.
     */
    public Event takeEvent(long id) {
        Event result = null;
        final SQLiteDatabase db = database.getWritableDatabase();
        lock.writeLock().lock();
        final Cursor cursor = db.query("events", COLUMNS, "_id = " + id, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                result = EventFactory.fromCursor(cursor);
                db.delete("events", "_id = " + id, null);
                notifyRemoved(result);
            }
        } finally {
            cursor.close();
            lock.writeLock().unlock();
        }
        return result;
    }

    /**
     * Uses the most recently inserted row by _id, not by timestamp, and returns null when the
     * table is empty.
     */
    public String getLastTicketId() {
        String result = null;
        final SQLiteDatabase db = database.getReadableDatabase();
        lock.readLock().lock();
        final Cursor cursor = db.query("events", new String[]{"ticket_id"}, null, null, null, null, "_id DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                result = cursor.getString(0);
            }
        } finally {
            cursor.close();
            lock.readLock().unlock();
        }
        return result;
    }

    public void addListener(EventListener l) {
        listeners.add(l);
    }

    /**
     * All inserts run in one transaction. A JSONException on any element skips
     * setTransactionSuccessful, so endTransaction rolls back every event of that import.
     */
    public void importEvents(JSONObject ticket) {
        final SQLiteDatabase db = database.getWritableDatabase();
        lock.writeLock().lock();
        try {
            db.beginTransaction();
            final JSONArray events = ticket.getJSONArray("events");
            for (int i = 0; i < events.length(); i++) {
                insertIfAbsent(db, events.getJSONObject(i));
            }
            db.setTransactionSuccessful();
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            db.endTransaction();
            lock.writeLock().unlock();
        }
    }

    /**
     * Moves statuses 1 and 2 to 3 in a single statement, then fires one onCleared instead of an
     * update for each event.
     */
    public void markRead() {
        ContentValues values = new ContentValues();
        values.put("status", 3);
        final SQLiteDatabase db = database.getWritableDatabase();
        lock.writeLock().lock();
        db.update("events", values, "status IN (2, 1)", null);
        lock.writeLock().unlock();
        notifyCleared();
    }

    /**
     * Only a row still at status 0 becomes 4. Rows in any other state, or an id with no row, are
     * left alone and trigger no notification.
     */
    public void markFailed(long id) {
        final SQLiteDatabase db = database.getWritableDatabase();
        lock.writeLock().lock();
        final Cursor cursor =
            db.query("events", COLUMNS, "_id = " + id, null, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                final int status = cursor.getInt(cursor.getColumnIndex("status"));
                if (status == 0) {
                    final ContentValues values = new ContentValues();
                    values.put("status", 4);
                    db.update("events", values, "_id = " + id, null);
                    dispatchUpdate(4, cursor);
                }
            }
        } finally {
            cursor.close();
            lock.writeLock().unlock();
        }
    }

    public void removeListener(EventListener l) {
        listeners.remove(l);
    }

    /**
     * Among rows still at status 0, change_status rows are deleted and message rows become 4,
     * while other types keep status 0. No listener is notified.
     */
    public void discardStale() {
        final SQLiteDatabase db = database.getWritableDatabase();
        lock.writeLock().lock();
        try {
            db.delete("events",
                    "type = ? AND status = ?",
                    new String[]{"change_status", "0"}
            );

            final ContentValues values = new ContentValues();
            values.put("status", 4);
            db.update("events", values,
                    "type = ? AND status = ?",
                    new String[]{"message", "0"}
            );
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Returns events in timestamp order and skips rows that EventFactory can't build. For example,
     * the rows [message, closed, message, closed] give [message, message, closed]: the first
     * closed row is dropped because it isn't last.
     */
    public List<Event> getTimeline() {
        final SQLiteDatabase db = database.getReadableDatabase();
        lock.readLock().lock();
        final Cursor cursor = db.query("events", COLUMNS,
                null, null, null, null, "timestamp ASC");
        final List<Event> result = new ArrayList<>();
        while (cursor.moveToNext()) {
            final Event event = EventFactory.fromCursor(cursor);
            if (event != null) {
                // "closed" status changes are only kept when they are the last event
                if (cursor.isLast() || !event.getType().equals("change_status")
                        || !event.getStatus().equals("closed")) {
                    result.add(event);
                }
            }
        }
        cursor.close();
        lock.readLock().unlock();
        return result;
    }

    /**
     * Takes status-2 rows only, then keeps just the events whose origin isn't LOCAL and that
     * report isDisplayable.
     */
    public List<Event> getUnreadEvents() {
        final String where = "status = 2";
        final SQLiteDatabase db = database.getReadableDatabase();
        lock.readLock().lock();
        final Cursor cursor = db.query("events", COLUMNS, where, null, null, null, "timestamp ASC");
        final List<Event> results = new ArrayList<>();
        while (cursor.moveToNext()) {
            final Event event = EventFactory.fromCursor(cursor);
            if (event != null
                    && event.getOrigin() != Event.Origin.LOCAL
                    && event.isDisplayable()) {
                results.add(event);
            }
        }
        cursor.close();
        lock.readLock().unlock();
        return results;
    }

    /**
     * Looks only at the row with the latest timestamp. If that row is a StatusEvent, its status is
     * returned; otherwise, and when the table is empty, the result is "ongoing".
     */
    public String getLatestStatus() {
        final SQLiteDatabase db = database.getReadableDatabase();
        lock.readLock().lock();
        final Cursor cursor = db.query("events", COLUMNS,
                null, null, null, null, "timestamp DESC", "1");
        String result = "ongoing";
        try {
            if (cursor.moveToFirst()) {
                final Event event = EventFactory.fromCursor(cursor);
                if (event != null) {
                    if (event instanceof StatusEvent) {
                        result = event.getStatus();
                    }
                }
            }
        } finally {
            cursor.close();
            lock.readLock().unlock();
        }
        return result;
    }

    /**
     * Deletes every row without notifying listeners, unlike markRead, which fires onCleared.
     */
    public void clearAll() {
        final SQLiteDatabase db = database.getWritableDatabase();
        lock.writeLock().lock();
        db.delete("events", null, null);
        lock.writeLock().unlock();
    }
}
