/*
 * Signs request parameters and turns them into query strings and maps. sign adds rid and a
 * timestamp in seconds, then either MD5s rid, timestamp and a caller-supplied key (type 0), or
 * adds fixed merchant fields and computes an MD5 over the sorted fields plus user secrets.
 * toGetParam flattens the signed object to key=value pairs. stringToMap splits such a string back
 * into an ordered map for Retrofit's QueryMap. Each public entry point changes the caller's
 * JSONObject in place, and on a JSON error returns an empty string.
 */
package com.peltevan.storage.util;

import com.peltevan.mtsdk.model.MTUserInfo;
import com.peltevan.storage.MTCache;
import com.peltevan.utils.HandleException;
import com.peltevan.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignMaker {


    /**
     * Same as getSignData, but prefixed with interfaceName and "?", which gives a relative URL.
     */
    public static String getSignUrl(JSONObject param, String interfaceName, int signType) {

        String url = "";
        try {
            JSONObject sign = sign(param, signType);
            url = interfaceName + "?" + toGetParam(sign);
        } catch (JSONException e) {
            HandleException.printException(e);
        }

        return url;
    }


    public static String getSignData(JSONObject param, int signType) {

        String url = "";
        try {
            JSONObject sign = sign(param, signType);
            url = toGetParam(sign);
        } catch (JSONException e) {
            HandleException.printException(e);
        }

        return url;
    }


    /**
     * Does exactly the same as getSignData. The two are interchangeable.
     */
    public static String getSign(JSONObject param, int signType) {

        String url = "";
        try {
            JSONObject sign = sign(param, signType);
            url = toGetParam(sign);
        } catch (JSONException e) {
            HandleException.printException(e);
        }

        return url;
    }


    /**
     * 签名
     */
    private static JSONObject sign(JSONObject param, int signType) throws JSONException {
        String timeStamp = "" + System.currentTimeMillis() / 1000;
        String sign = "";
        // Type 0 needs a "key" entry in param. Its value is hashed with rid and timestamp and then
        // removed so it is not sent. If the key is missing, get throws, and the caller returns "".
        if (signType == 0) {
            MTUserInfo userInfo = MTCache.getInstance().mtUserInfo;
            param.put("rid", userInfo.getRid());
            param.put("timestamp", timeStamp);
            sign = userInfo.getRid() + timeStamp + param.get("key");
            sign = Utils.MD5(sign);
            param.put("sign", sign);
            param.remove("key");
        } else {
            // These four fields are added before the signature is computed, so they are covered by
            // it. The signature field itself is added afterwards and is not.
            param.put("rid", MTCache.getInstance().mtUserInfo.getRid());
            param.put("merchant_name", "mt_sdk");
            param.put("timestamp", timeStamp);
            param.put("signature_method", "MD5");
            sign = sdkSignature(param, signType);
            param.put("signature", sign);
        }

        return param;
    }

    /**
     * sign 算法
     */
    private static String sdkSignature(JSONObject param, int signType) throws JSONException {

        MTUserInfo mtUserInfo = MTCache.getInstance().mtUserInfo;
        //取所有key 并按照 a-z

        ArrayList<String> sortedKeys = new ArrayList<>();
        // The do-while needs at least one key. sign always adds four fields first, so param is
        // never empty here.
        Iterator<String> keys = param.keys();
        do {
            sortedKeys.add(keys.next());
        } while (keys.hasNext());


        // Sorts by natural String order, so uppercase names come before lowercase ones.
        Collections.sort(sortedKeys);

        StringBuffer queryString = new StringBuffer();
        for (String key : sortedKeys) {
            String value = param.getString(key);
            // Pairs are joined with no separator. For example, a=1 and b=2 give "a=1b=2".
            queryString.append(key).append("=").append(value);
        }

        // Type 1 appends ik, type 2 appends ik then bk, and type 3 appends lk. Any other type
        // appends nothing and hashes the fields alone.
        switch (signType) {
            case 1:
                queryString.append(mtUserInfo.getIk());
                break;
            case 2:
                queryString.append(mtUserInfo.getIk());
                queryString.append(mtUserInfo.getBk());
                break;
            case 3:
                queryString.append(mtUserInfo.getLk());
                break;
            default:
                break;
        }

        return Utils.MD5(queryString.toString());
    }


    /**
     * Writes keys in the object's own iteration order, unsorted, and does not URL-encode values. A
     * key whose value cannot be read as a string is logged and skipped.
     */
    private static String toGetParam(JSONObject param) {
        StringBuffer queryString = new StringBuffer();
        Iterator<String> stringIterator = param.keys();

        do {
            String key = stringIterator.next();
            String value = "";
            try {
                value = param.getString(key);
                queryString.append(key).append("=").append(value).append("&");
            } catch (JSONException e) {
                HandleException.printException(e);
            }
        } while (stringIterator.hasNext());

        String s = queryString.toString();
        // Drops the trailing "&". This relies on at least one pair having been appended.
        s = s.substring(0, s.length() - 1);

        return s;
    }


    /**
     * Splits on & and then on =, using only the first two pieces. For example, "a=b=c" maps a to
     * "b", and "a" alone maps to "". A repeated key keeps its last value. LinkedHashMap keeps the
     * string's order. A null input is caught and gives an empty map.
     */
    public static Map<String, Object> stringToMap(String urlParam) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            String[] paramArray = urlParam.split("&");
            for (String mapStr : paramArray) {
                String[] maps = mapStr.split("=");
                String value = maps.length > 1 ? maps[1] : "";
                map.put(maps[0], value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }
}
