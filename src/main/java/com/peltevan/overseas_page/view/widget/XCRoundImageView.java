/*
 * Clips the normal ImageView drawing to a circle centred in the view, and rebuilds the clip path
 * on every draw so that size changes take effect.
 */
package com.peltevan.overseas_page.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that shows its picture inside a circle.
 */
public class XCRoundImageView extends ImageView {

    private final Path mPath = new Path();

    public XCRoundImageView(Context context) {
        super(context);
    }

    public XCRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XCRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is reused between draws, so it is reset first to stop earlier circles from
        // piling up.
        mPath.reset();
        // The radius is half the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        mPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // Saving before the clip and restoring afterwards keeps the clip from affecting later
        // drawing on the same canvas.
        canvas.save();
        canvas.clipPath(mPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
