/*
 * Wraps a JSONObject with lookups that fall back instead of failing, so callers can read optional
 * fields without their own try blocks.
 */
package com.peltevan.domian.repository.convert;

import com.peltevan.utils.HandleException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:json result
 */
public class DataParser {
    private JSONObject json;

    public DataParser(JSONObject json) {
        this.json = json;
    }

    /**
     * With throwIfAbsent true the JSONException is rethrown; otherwise a missing key quietly
     * yields "" without logging.
     */
    public String getString(String name, boolean throwIfAbsent) throws JSONException {
        String j;
        try {
            j = json.getString(name);
        } catch (Exception e) {
            if (throwIfAbsent) {
                throw e;
            } else {
                j = "";
            }
        }
        return j;
    }

    /**
     * Missing or unreadable keys are logged and become "", so an empty result cannot be told apart
     * from an empty value.
     */
    public String getString(String name) throws JSONException {
        String j;
        try {
            j = json.getString(name);
        } catch (Exception e) {
            HandleException.printException(e);
            j = "";
        }
        return j;
    }

    /**
     * Returns 0 when the key is absent or not numeric, so a real 0 and a missing value look the
     * same.
     */
    public int getInt(String name) throws JSONException {
        int j;
        try {
            j = json.getInt(name);
        } catch (Exception e) {
            HandleException.printException(e);
            j = 0;
        }
        return j;
    }

    public boolean isHas(String name) {
        return json.has(name);
    }

    /**
     * Follows org.json: true when the key is absent or holds JSON null.
     */
    public boolean isNull(String name) {
        return json.isNull(name);
    }



}
