/*
 * Stand-in for Unity's player (the engine that hosts the SDK; not rebuilt). It keeps the activity
 * that created it, and records every message sent to the game: each is printed on one line and
 * kept in order in sentMessages as {object, method, message}, for the example and the tests.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer extends FrameLayout {
    private static final String TAG = "UnityPlayer";
    public static Activity currentActivity;
    public static final List<String[]> sentMessages = new CopyOnWriteArrayList<>();

    public UnityPlayer(Context context) {
        super(context);
        currentActivity = (Activity) context;
    }

    public static void UnitySendMessage(String object, String method, String message) {
        sentMessages.add(new String[]{object, method, message});
        System.out.println("UnitySendMessage " + object + " " + method + " " + message);
    }

    /** The game takes every key and motion event it is given. */
    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event);
        return true;
    }

    public void quit() {
        Log.d(TAG, "quit");
    }
}
