/*
 * A change of the ticket's status: "closed" by the agent, then "confirmed" or "waiting_for_user"
 * by the user.
 */
package altenor.obfuscated.event;

import org.json.JSONObject;

public class StatusEvent extends Event {
    public StatusEvent(long id, int state, JSONObject json) {
        super(id, state, json);
    }

    @Override
    public String getStatus() {
        return json.optString("status");
    }
}
