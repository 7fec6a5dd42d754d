/*
 * Compares two JSON objects one level deep: both must have the same key count, and each value must
 * be equal as returned by getString.
 */
package altenor.obfuscated.util;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    public static boolean jsonEquals(JSONObject j1, JSONObject j2) {
        // The same reference, including two nulls, counts as equal.
        if (j1 == j2) return true;
        if (j1 == null || j2 == null) {
            return false;
        }
        if (j1.length() != j2.length()) {
            return false;
        }
        for (Iterator<String> it = j1.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                if (!j2.has(key) || !j1.getString(key).equals(j2.getString(key))) {
                    return false;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }
}
