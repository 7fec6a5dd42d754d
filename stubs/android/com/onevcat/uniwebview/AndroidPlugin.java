/*
 * Stand-in for UniWebView's activity (a closed Unity plug-in): nothing of its own is used, only
 * the Unity host activity it extends.
 */
package com.onevcat.uniwebview;

import com.unity3d.player.UnityPlayerActivity;

public class AndroidPlugin extends UnityPlayerActivity {
}
