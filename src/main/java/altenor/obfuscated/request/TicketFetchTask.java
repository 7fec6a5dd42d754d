/*
 * Fetches one ticket by id with a GET and returns the parsed JSON, or null when no network is
 * available, the server answers with an error or the body isn't JSON.
 */
package altenor.obfuscated.request;

import altenor.obfuscated.webapi.ApiClient;

import org.json.JSONObject;

public class TicketFetchTask extends BackgroundTask {
    private final String ticketId;

    public TicketFetchTask(String ticketId) {
        this.ticketId = ticketId;
    }

    public JSONObject fetch() {
        return ApiClient.getInstance().get("/api/tickets/" + ticketId, null);
    }

    @Override
    public Object compute() {
        return fetch();
    }
}
