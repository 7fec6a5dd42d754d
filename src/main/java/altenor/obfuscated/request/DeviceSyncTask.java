/*
 * Registers the device and its user with the server and brings local ticket and FAQ state in line
 * with the reply. sync first compares the given profile with cached values and writes changes into
 * the cache, then skips the request unless it is forced, a ticket is ongoing, something changed or
 * twelve hours have passed since the last successful sync. The body is built from the cache, and
 * applyServerState stores the reply's FAQ and avatar data and the sync time, then imports events,
 * fetches tickets, starts or stops polling, or clears local events.
 */
package altenor.obfuscated.request;

import android.content.Context;
import android.text.TextUtils;

import com.teldevo.support.service.Service;

import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.model.UserProfile;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.util.ClientInfo;
import altenor.obfuscated.util.JsonUtils;
import altenor.obfuscated.webapi.ApiClient;

import java.text.ParseException;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSyncTask extends BackgroundTask {

    private final Context context;
    private final UserProfile userInfo;
    private final boolean forceSync;

    public DeviceSyncTask(Context context, UserProfile userInfo, boolean forceSync) {
        this.context = context;
        this.userInfo = userInfo;
        this.forceSync = forceSync;
    }

    /**
     * Expects the reply to hold avatar and a faq object with version and css; a missing key throws
     * JSONException out of sync. A different FAQ version only raises faq_need_update and leaves
     * the download to another task.
     */
    private void applyServerState(JSONObject response, boolean userOnDeviceChanged) throws JSONException {
        CacheManager cm = CacheManager.getInstance();

        if (cm.getInt("stored_faq_version") != response.
                getJSONObject("faq").getInt("version")) {
            cm.putBoolean("faq_need_update", true);
        }

        cm.putString("app_avatar_url", response.getString("avatar"));
        cm.putString("faq_css_url", response.getJSONObject("faq").getString("css"));
        // isSyncDue measures its twelve-hour interval from this timestamp.
        cm.putString("device_logged_in_at", ClientInfo.formatUtc(new Date()));

        EventStore store = new EventStore(context);
        JSONObject ticket;

        // After a user switch the previous user's events and flags are dropped first, so the
        // branches below find no local tickets and fetch from the server.
        if (userOnDeviceChanged) {
            store.clearAll();
            cm.putBoolean("has_ongoing_ticket", false);
            cm.putBoolean("has_tickets", false);
        }

        if (response.has("ongoing_ticket")) {
            ticket = response.getJSONObject("ongoing_ticket");

            // When the reply's ticket is the one stored last, its events are merged in place
            // instead of refetching the whole list.
            if (cm.getBoolean("has_ongoing_ticket")) {
                if (ticket.get("id").equals(store.getLastTicketId())) {
                    store.importEvents(ticket);
                } else {
                    // local copy does not match, so fetch the tickets from the server
                    new FetchTicketsTask(context).fetchTickets();
                }
            } else {
                new FetchTicketsTask(context).fetchTickets();
            }

            cm.putBoolean("has_ongoing_ticket", true);
            cm.putBoolean("has_tickets", true);
            Service.startTicketPolling(context, ticket.getString("id"));
        } else if (response.has("last_ticket_id")) {
            cm.putBoolean("has_ongoing_ticket", false);

            if (cm.getBoolean("has_tickets")) {
                // A last ticket that matches the local one and isn't confirmed is fetched alone
                // and resumed as ongoing; a matching ticket that is confirmed changes nothing.
                if (response.get("last_ticket_id").equals(store.getLastTicketId()) &&
                        !store.getLatestStatus().equals("confirmed")) {
                    TicketFetchTask request = new TicketFetchTask(response.getString("last_ticket_id"));
                    JSONObject ticketJson = request.fetch();
                    store.importEvents(ticketJson);

                    cm.putBoolean("has_ongoing_ticket", true);
                    Service.startTicketPolling(context, response.getString("last_ticket_id"));
                } else if (!response.get("last_ticket_id").equals(store.getLastTicketId())) {
                    // local copy does not match, so fetch the tickets from the server
                    new FetchTicketsTask(context).fetchTickets();
                }
            } else {
                new FetchTicketsTask(context).fetchTickets();
            }

            cm.putBoolean("has_tickets", true);
        } else {
            // With no ticket on the server, the flags are cleared, polling stops and local events
            // are deleted.
            cm.putBoolean("has_ongoing_ticket", false);
            cm.putBoolean("has_tickets", false);
            Service.stopTicketPolling(context);
            store.clearAll();
        }
    }

    /**
     * Returns true when no sync time is cached or it can't be parsed. Hours are truncated, so 11 h
     * 59 min gives 11 and no sync, while 12 h 5 min gives 12 and a sync.
     */
    private boolean isSyncDue() {
        CacheManager cm = CacheManager.getInstance();
        String loggedInAt = cm.getString("device_logged_in_at");
        boolean sendRequest = true;

        if (loggedInAt != null) {
            try {
                Date lastLoginTime = ClientInfo.parseUtc(loggedInAt);
                long difference = new Date().getTime() - lastLoginTime.getTime();
                long hours = TimeUnit.HOURS.convert(difference, TimeUnit.MILLISECONDS);

                if (hours >= 12) {
                    sendRequest = true;
                } else {
                    sendRequest = false;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return sendRequest;
    }

    /**
     * Reads the cached id before updateUserInfo overwrites it, which is why sync calls this first.
     * A null profile never counts as a change; a profile with a null id counts as one only while
     * an id is cached.
     */
    private boolean userChanged() {
        CacheManager cm = CacheManager.getInstance();

        return userInfo != null && !TextUtils.equals(userInfo.getUserId(), cm.getString("user_id"));
    }

    /**
     * Copies id, name and email into the cache and returns whether any differed. A null field
     * removes the cached value and always reports a change, so a profile without an email makes
     * every sync send a request.
     */
    private boolean updateUserInfo() {
        boolean sendRequest = false;
        if (userInfo == null) {
            return sendRequest;
        }
        CacheManager cm = CacheManager.getInstance();

        if (userInfo.getUserId() != null && !userInfo.getUserId().equals(cm.getString("user_id"))) {
            cm.putString("user_id", userInfo.getUserId());
            sendRequest = true;
        } else if (userInfo.getUserId() == null) {
            cm.removeValue("user_id");
            sendRequest = true;
        }

        if (userInfo.getName() != null && !userInfo.getName().equals(cm.getString("name"))) {
            cm.putString("name", userInfo.getName());
            sendRequest = true;
        } else if (userInfo.getName() == null) {
            cm.removeValue("name");
            sendRequest = true;
        }

        if (userInfo.getEmail() != null && !userInfo.getEmail().equals(cm.getString("email"))) {
            cm.putString("email", userInfo.getEmail());
            sendRequest = true;
        } else if (userInfo.getEmail() == null) {
            cm.removeValue("email");
            sendRequest = true;
        }

        return sendRequest;
    }

    /**
     * Stores the profile's properties when jsonEquals finds them different from the cached JSON;
     * if the comparison throws, it reports a change without storing them.
     */
    private boolean updateProperties() {
        boolean sendRequest = false;
        if (userInfo == null || userInfo.getProperties() == null) {
            return sendRequest;
        }
        CacheManager cm = CacheManager.getInstance();

        try {
            if (!JsonUtils.jsonEquals(cm.getJson("properties"), userInfo.getProperties())) {
                cm.putJson("properties", userInfo.getProperties());
                sendRequest = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sendRequest = (userInfo.getProperties() != null);
        }
        return sendRequest;
    }


    public Boolean sync() throws JSONException {
        CacheManager cm = CacheManager.getInstance();

        boolean userOnDeviceChanged = userChanged();
        boolean userInfoMustBeSent = updateUserInfo();
        boolean propertiesMustBeSent = updateProperties();

        // All four conditions must hold to skip, and a skip still returns true, so a caller can't
        // tell a skipped sync from a successful one.
        if (!forceSync && !cm.getBoolean("has_ongoing_ticket") && !(userInfoMustBeSent || propertiesMustBeSent) && !isSyncDue()) {
            return true;
        }

        JSONObject jsonBody = new JSONObject();
        // Values come from the cache, already updated above, so fields cached earlier are still
        // sent when the profile is null; empty values are left out.
        String userId = cm.getString("user_id");
        String userName = cm.getString("name");
        String email = cm.getString("email");

        if (!TextUtils.isEmpty(userId)) {
            jsonBody.put("user_id", userId);
        }
        if (!TextUtils.isEmpty(userName)) {
            jsonBody.put("name", userName);
        }
        if (!TextUtils.isEmpty(email)) {
            jsonBody.put("email", email);
        }

        // Common device parameters are put after the user fields and would replace any of them
        // with the same key.
        Map<String, String> commonParams = ClientInfo.getCommonParams();

        for (String key : commonParams.keySet()) {
            jsonBody.put(key, commonParams.get(key));
        }

        JSONObject propertiesJson = cm.getJson("properties");
        if (propertiesJson != null) {
            jsonBody.put("properties", propertiesJson);
        }

        JSONObject response = ApiClient.getInstance().post("/api/devices", jsonBody);

        // On null nothing is applied, so device_logged_in_at keeps its previous value.
        if (response != null) {
            applyServerState(response, userOnDeviceChanged);
        }

        return (response != null);
    }

    @Override
    public Object compute() throws JSONException {
        return sync();
    }
}
