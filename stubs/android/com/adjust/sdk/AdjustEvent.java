/*
 * Stand-in for an Adjust event (ad attribution, not rebuilt).
 */
package com.adjust.sdk;

public class AdjustEvent {
    final String eventToken;
    private Double revenue;
    private String currency;
    private String orderId;

    /**
     * This stub keeps the token unchecked, whereas Adjust's event checks that the token is valid.
     */
    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setRevenue(double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return eventToken + (revenue == null ? "" : " revenue " + revenue + " " + currency + " order " + orderId);
    }
}
