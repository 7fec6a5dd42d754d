/*
 * Pulls the user's tickets from the server, imports each ticket's events into the local
 * EventStore, and then checks the latest stored status. When that status is not "confirmed", it
 * records an ongoing ticket in the cache and starts the Service for the last ticket id. compute()
 * delegates to fetchTickets() so the background runner gets a Boolean result: false for a failed
 * request, true otherwise.
 */
package altenor.obfuscated.request;

import android.content.Context;

import com.teldevo.support.service.Service;

import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.webapi.ApiClient;
import altenor.obfuscated.cache2.CacheManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FetchTicketsTask extends BackgroundTask {
    private final EventStore ticketStore;
    private final Context context;

    public FetchTicketsTask(Context context) {
        this.ticketStore = new EventStore(context);
        this.context = context;
    }

    @Override
    public Object compute() throws JSONException {
        return fetchTickets();
    }

    public Boolean fetchTickets() throws JSONException {
        // A null response means the request failed, so nothing is written to the store or the
        // cache.
        JSONObject response = ApiClient.getInstance().get("/api/tickets", null);
        if (response == null) {
            return false;
        }
        JSONArray tickets = response.getJSONArray("tickets");
        if (tickets.length() > 0) {
            String[] ticketIds = new String[tickets.length()];
            for (int i = 0; i < tickets.length(); i++) {
                JSONObject ticket = tickets.getJSONObject(i);
                ticketIds[i] = ticket.getString("id");
                ticketStore.importEvents(ticket);
            }
            // markRead runs once, after every ticket has been imported. It runs only when at
            // least one ticket arrived, so an empty list leaves stored events untouched.
            ticketStore.markRead();
        }
        // This is read even when the list was empty, so a ticket stored earlier and not yet
        // confirmed still starts the Service.
        String lastStatus = ticketStore.getLatestStatus();
        if (!lastStatus.equals("confirmed")) {
            CacheManager.getInstance().putBoolean("has_ongoing_ticket", true);
            Service.start(this.context, ticketStore.getLastTicketId());
        }
        return true;
    }
}
