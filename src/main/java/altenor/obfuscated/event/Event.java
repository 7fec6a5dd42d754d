/*
 * One row of a ticket's timeline: its store id, its state and the event JSON the server or this
 * client wrote (ticket_id, timestamp, type, and text, url or status by type).
 *
 * States: 0 sending, 1 sent (the server echoed it), 2 received and unread, 3 read, 4 failed.
 * Origin: REMOTE when the JSON's "sender" is "agent"; the user's own events are LOCAL.
 */
package altenor.obfuscated.event;

import org.json.JSONObject;

public class Event {
    public enum Origin {
        LOCAL, REMOTE
    }

    private final long id;
    private int state;
    protected final JSONObject json;

    public Event(long id, int state, JSONObject json) {
        this.id = id;
        this.state = state;
        this.json = json;
    }

    public long getId() {
        return id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getType() {
        return json.optString("type");
    }

    public String getTimestamp() {
        return json.optString("timestamp");
    }

    public String getText() {
        return json.optString("text", null);
    }

    /**
     * The image address of an attachment.
     */
    public String getUrl() {
        return json.optString("url", null);
    }

    /**
     * Only status changes have a status.
     */
    public String getStatus() {
        return null;
    }

    public Origin getOrigin() {
        return "agent".equals(json.optString("sender")) ? Origin.REMOTE : Origin.LOCAL;
    }

    /**
     * Messages and images are shown to the user; status changes and the ticket's creation are not
     * counted as messages.
     */
    public boolean isDisplayable() {
        return "message".equals(getType()) || "attachment".equals(getType());
    }
}
