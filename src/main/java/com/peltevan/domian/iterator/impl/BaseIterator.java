/*
 * Holds the running flag shared by request wrappers: execute sets it, and cancel, onFinish or a
 * delivered response clear it again.
 */
package com.peltevan.domian.iterator.impl;

import com.peltevan.domian.iterator.Iterator;

public abstract class BaseIterator implements Iterator {

    /**
     * 是否正在进行网络访问
     */
    protected volatile boolean mIsRunning;

    public void cancel() {
        mIsRunning = false;
    }

    public void onFinish() {
        mIsRunning = false;
    }

    @Override
    public void iterPesponse(String response) {
        onFinish();
    }

    @Override
    public void execute() {
        mIsRunning = true;
    }
}
