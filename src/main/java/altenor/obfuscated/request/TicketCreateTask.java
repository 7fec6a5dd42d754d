/*
 * Creates a support ticket with a multipart upload of text fields and image attachments, then
 * imports the returned ticket's events into local storage and starts polling it. The user id and
 * custom properties come from the cache, while name, email, description and attachments come from
 * the constructor.
 */
package altenor.obfuscated.request;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.teldevo.support.service.Service;

import altenor.obfuscated.db.EventStore;
import altenor.obfuscated.cache2.CacheManager;
import altenor.obfuscated.util.ClientInfo;
import altenor.obfuscated.webapi.ApiClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketCreateTask extends BackgroundTask {
    private final Context context;
    private final String name;
    private final String email;
    private final String description;
    private final List<Uri> attachments;

    public TicketCreateTask(Context context, String name, String email, String description,
                            List<Uri> attachments) {
        this.context = context;
        this.name = name;
        this.email = email;
        this.description = description;
        this.attachments = attachments;
    }

    public Boolean submit() throws JSONException {
        CacheManager cm = CacheManager.getInstance();
        String rawProperties;
        Map<String, String> params = new HashMap<>();

        // The id field is sent only while the cache holds an id.
        if (cm.contains("user_id")) {
            params.put("user_id", cm.getString("user_id"));
        }
        if (name != null) {
            params.put("name", name);
        }
        if (email != null) {
            params.put("email", email);
        }
        params.put("description", description);

        rawProperties = cm.getString("properties");
        // An empty string and an empty JSON object both mean no properties, so the field is left
        // out.
        if (!TextUtils.isEmpty(rawProperties) && !"{}".equals(rawProperties)) {
            params.put("properties", rawProperties);
        }

        Map<String, String> commonParams = ClientInfo.getCommonParams();
        JSONObject deviceProperties = new JSONObject();

        for (String key : commonParams.keySet()) {
            deviceProperties.put(key, commonParams.get(key));
        }

        // Device details travel as a single JSON string field, while the user fields are separate
        // parts.
        params.put("device_properties", deviceProperties.toString());
        JSONObject response = ApiClient.getInstance().upload("/api/tickets", params, attachments);

        if (response != null) {
            EventStore store = new EventStore(context);
            store.importEvents(response);
            // The reply must carry an id; without one getString throws after the events have
            // already been imported.
            Service.startTicketPolling(context, response.getString("id"));
        }

        return (response != null);
    }

    @Override
    public Object compute() throws JSONException {
        return submit();
    }
}
