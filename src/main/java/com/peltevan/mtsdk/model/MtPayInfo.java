/*
 * Describes one purchase request: server, product, trade number, extra data, notify URL, integer
 * price and currency. Instances are built by chaining setters on the object from Builder(),
 * because each setter returns this. toString and string2Object convert to and from a JSON object
 * with the same eight keys, so a serialized order can be restored.
 */
package com.peltevan.mtsdk.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class MtPayInfo implements Serializable{
    /**
     * 人民币币种
     */
    public static final String CNY = "CNY";
    /**
     * 美元币种
     */
    public static final String USD = "USD";
    /**
     * 港元币种
     */
    public static final String HKD = "HKD";
    /**
     * 日元币种
     */
    public static final String JPY = "JPY";
    /**
     * 韩元币种
     */
    public static final String KRW = "KRW";
    /**
     * 新台币币种
     */
    public static final String TWD = "TWD";

    private String serverName;
    private String productId;
    private String productName;
    private String tradeNo;
    private String extra;
    private String notifyUrl;
    /**
     * A plain int with no unit defined in this class. It defaults to 0, and JSON stores it as an
     * integer.
     */
    private int price;
    /**
     * Defaults to an empty string rather than null, so toString always emits a currency key. Any
     * string is accepted, not only the constants above.
     */
    private String currency = "";

    public String getCurrency() {
        return currency;
    }

    public MtPayInfo setCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    /**
     * Returns a fresh instance, not a separate builder object. The setters below mutate it and
     * return it.
     */
    public static MtPayInfo Builder() {
        return new MtPayInfo();
    }

    public String getServerName() {
        return serverName;
    }

    public MtPayInfo setServerName(String serverName) {
        this.serverName = serverName;
        return this;
    }

    public String getProductId() {
        return productId;
    }

    public MtPayInfo setProductId(String productId) {
        this.productId = productId;
        return this;
    }

    public String getProductName() {
        return productName;
    }

    public MtPayInfo setProductName(String productName) {
        this.productName = productName;
        return this;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public MtPayInfo setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
        return this;
    }

    public String getExtra() {
        return extra;
    }

    public MtPayInfo setExtra(String extra) {
        this.extra = extra;
        return this;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public MtPayInfo setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
        return this;
    }

    public int getPrice() {
        return price;
    }

    public MtPayInfo setPrice(int price) {
        this.price = price;
        return this;
    }

    @Override
    public String toString() {
        // Android's org.json drops keys whose value is null. For example, an instance with only
        // price 600 set yields just price 600 and an empty currency.
        JSONObject object = new JSONObject();
        try {
            object.put("serverName",serverName);
            object.put("productId",productId);
            object.put("productName",productName);
            object.put("tradeNo",tradeNo);
            object.put("extra",extra);
            object.put("notifyUrl",notifyUrl);
            object.put("price",price);
            object.put("currency",currency);
        } catch (JSONException e) {
            // On failure the stack trace is printed and whatever was built so far is returned.
            e.printStackTrace();
        }
        return object.toString();
    }

    public static MtPayInfo string2Object(String s) {
        // Fields not found in the JSON keep their defaults: null strings, price 0 and an empty
        // currency.
        MtPayInfo mtPayInfo =new MtPayInfo();
        try {
            JSONObject jsonObject =new JSONObject(s);
            // isNull is true for both a missing key and an explicit JSON null, which is why every
            // read is guarded.
            if(!jsonObject.isNull("serverName")) {
                mtPayInfo.setServerName(jsonObject.getString("serverName"));
            }
            if(!jsonObject.isNull("productId")) {
                mtPayInfo.setProductId(jsonObject.getString("productId"));
            }
            if(!jsonObject.isNull("productName")) {
                mtPayInfo.setProductName(jsonObject.getString("productName"));
            }
            if(!jsonObject.isNull("tradeNo")) {
                mtPayInfo.setTradeNo(jsonObject.getString("tradeNo"));
            }
            if(!jsonObject.isNull("extra")) {
                mtPayInfo.setExtra(jsonObject.getString("extra"));
            }
            if(!jsonObject.isNull("notifyUrl")) {
                mtPayInfo.setNotifyUrl(jsonObject.getString("notifyUrl"));
            }
            if(!jsonObject.isNull("price")) {
                // getInt accepts a number or a numeric string. Anything else throws and is caught
                // below.
                mtPayInfo.setPrice(jsonObject.getInt("price"));
            }
            if(!jsonObject.isNull("currency")) {
                mtPayInfo.setCurrency(jsonObject.getString("currency"));
            }
        } catch (JSONException e) {
            // A malformed string or a bad value is caught here. The fields set before the error
            // are kept, so the method never returns null.
            e.printStackTrace();
        }
        return mtPayInfo;
    }
}
