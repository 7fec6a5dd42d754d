/*
 * Holds one log record in one of two shapes and converts it to and from a flat JSON string: an
 * error entry (level, title, errorInfo, time) or a statistics entry (infoType, content, time,
 * type). The shape is chosen by type alone, both here and in the request layer's getLog: null or
 * empty means error, anything else means statistics. toString writes the error shape with no type
 * key, so passing its output to the String constructor restores an error record. parseException
 * fills errorInfo from a thrown exception.
 */
package com.peltevan.presenter.statistics.request;

import android.text.TextUtils;

import com.peltevan.utils.HandleException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

public class StatisticsModel {
    public static final String TYPE_STATISTICS = "TYPE_STATISTICS";
    public static final String TYPE_ERROR_IINFO = "TYPE_ERROR_IINFO";

    /**
     * Severity values from 0 (debug) to 4 (fatal), stored in level and sent unchanged in error
     * logs.
     */
    public static final int LEVEL_DEBUG = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_WARN = 2;
    public static final int LEVEL_ERROR = 3;
    public static final int LEVEL_FATAL = 4;

    public static final String INFOTYPE_OFLINE = "offline";
    public static final String INFOTYPE_LOCATION = "location";
    public static final String INFOTYPE_ONLINE = "online";
    public long time;

    public int level;
    public String title;
    public String errorInfo;
    public Exception errorException = null;

    public String infoType;
    public String content;
    public String type;

    /**
     * A null exception leaves errorInfo unchanged. Otherwise errorInfo becomes the printed trace
     * of e, followed by the printed trace of each cause in its chain, in order.
     */
    public void parseException(Exception e) {
        if (e != null) {
            Writer writer = new StringWriter();
            PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            Throwable cause = e.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            errorInfo = writer.toString();
        }
    }

    public void fromJson(String json) {
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                String type = "";
                if (jsonObject.has("type")) {
                    type = jsonObject.getString("type");
                }
                // A missing required key throws and is only logged, so fields read before it keep
                // their new values. For example, with no title in the JSON, level is set while
                // title, errorInfo and time stay as they were.
                if (TextUtils.isEmpty(type)) {//error
                    level = jsonObject.getInt("level");
                    title = jsonObject.getString("title");
                    errorInfo = jsonObject.getString("errorInfo");
                    time = jsonObject.getLong("time");
                } else {//statistics
                    infoType = jsonObject.getString("infoType");
                    content = jsonObject.getString("content");
                    time = jsonObject.getLong("time");
                    this.type = jsonObject.getString("type");
                }
            } catch (Exception e) {
                HandleException.printException(e);
            }
        }
    }

    public StatisticsModel(){

    }

    public StatisticsModel(String json){
        fromJson(json);
    }

    @Override
    public String toString() {
        if (TextUtils.isEmpty(type)){
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("level", level);
                jsonObject.put("title", title);
                jsonObject.put("errorInfo", errorInfo);
                jsonObject.put("time", time);

                return jsonObject.toString();
            } catch (Exception e) {
                HandleException.printException(e);
            }
        }

        // A non-empty type other than TYPE_STATISTICS, including TYPE_ERROR_IINFO, matches neither
        // branch and yields an empty string. An empty type whose put above threw also ends with an
        // empty string.
        if (type!=null){
            if (type.equals(TYPE_STATISTICS)){
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("infoType",infoType);
                    jsonObject.put("content", content);
                    jsonObject.put("time",time);
                    jsonObject.put("type", type);
                    return jsonObject.toString();
                } catch (Exception e) {
                    HandleException.printException(e);
                }
            }
        }

        return "";
    }
}
