/*
 * Makes Events from the event JSON, or from a row of the events table.
 */
package altenor.obfuscated.event;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

public class EventFactory {
    /**
     * The row needs the columns _id, status and json; a row whose JSON can't be read gives null.
     */
    public static Event fromCursor(Cursor cursor) {
        try {
            return create(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getInt(cursor.getColumnIndex("status")),
                    new JSONObject(cursor.getString(cursor.getColumnIndex("json"))));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Event create(long id, int state, JSONObject json) throws JSONException {
        if ("change_status".equals(json.getString("type"))) {
            return new StatusEvent(id, state, json);
        }
        return new Event(id, state, json);
    }
}
