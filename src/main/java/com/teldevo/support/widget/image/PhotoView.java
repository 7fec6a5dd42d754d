/*
 * The full-screen view of a chat image in ImageBrowseActivity: an ImageView that fits the image
 * into the screen.
 */
package com.teldevo.support.widget.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
