/*
 * Groups an event queue list with a main-thread flag and a posting flag, and has no methods.
 */
package com.peltevan.utils.observer;

import java.util.ArrayList;
import java.util.List;

class PostingThread {
    List<Object> mEventQueue = new ArrayList<>();
    boolean isMainThread;
    boolean isPosting;
}
