/*
 * Sends every stored metric to the server in one batch and, once the server answers, removes
 * stored metrics using the id of the last one sent. Does nothing when the store is empty; always
 * returns null.
 */
package altenor.obfuscated.request;

import altenor.obfuscated.db.MetricStore;
import altenor.obfuscated.model.Metric;
import altenor.obfuscated.webapi.ApiClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetricsUploadTask extends BackgroundTask {

    public Void upload() throws JSONException {
        MetricStore metricStore = MetricStore.getInstance();
        List<Metric> metrics = metricStore.getAll();

        if (metrics.size() > 0) {
            JSONArray data = new JSONArray();

            for (Metric metric : metrics) {
                // Each stored JSON string is parsed back into an object so the array nests objects
                // rather than strings; a malformed one throws JSONException and nothing is sent.
                data.put(new JSONObject(metric.getJson()));
            }

            JSONObject request = new JSONObject().put("metrics", data);
            JSONObject response = ApiClient.getInstance().post("/api/metrics", request);

            if (response != null) {
                metricStore.deleteBefore(metrics.get(metrics.size() - 1).getId());
            }
        }

        return null;
    }

    @Override
    public Object compute() throws JSONException {
        return upload();
    }
}
