package com.peltevan.utils;

import android.graphics.Path;

public class DrawPath {
    public Path path;
    public int color;
    public TYPE type;

    /**
     * GRID, COLOR and CLEAR are the only kinds a stored path can carry.
     */
    public static enum TYPE {
        GRID, COLOR, CLEAR;
    }
}
