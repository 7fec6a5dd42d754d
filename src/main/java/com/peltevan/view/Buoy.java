/*
 * Contract for a floating element: lifecycle calls plus a showing-state query.
 */
package com.peltevan.view;

public interface Buoy {
    void init();
    void showFloating();
    void hideFloating();
    void destroyFloating();
    void clearFloatLocation();
    public boolean getIsFloatingShowing();
}
