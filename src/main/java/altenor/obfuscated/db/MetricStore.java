/*
 * Keeps the metrics that the screens record until MetricsUploadTask has sent them. init() must run
 * before getInstance(); SupportSdk.init does it.
 */
package altenor.obfuscated.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import altenor.obfuscated.model.Metric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MetricStore {
    private static MetricStore instance;
    private final SupportDatabase database;

    private MetricStore(Context context) {
        database = SupportDatabase.getInstance(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new MetricStore(context);
        }
    }

    public static MetricStore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("MetricStore did not initialized.");
        }
        return instance;
    }

    public void record(JSONObject metric) {
        ContentValues values = new ContentValues();
        values.put("json", metric.toString());
        database.getWritableDatabase().insert("metrics", null, values);
    }

    /**
     * All stored metrics, oldest first.
     */
    public List<Metric> getAll() {
        List<Metric> metrics = new ArrayList<>();
        Cursor cursor = database.getReadableDatabase().query("metrics", new String[]{"_id", "json"},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                metrics.add(new Metric(cursor.getLong(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }
        return metrics;
    }

    /**
     * Deletes the metrics up to and including the given id, the last one uploaded.
     */
    public void deleteBefore(long id) {
        database.getWritableDatabase().delete("metrics", "_id <= ?", new String[]{String.valueOf(id)});
    }
}
