package com.meldatia.ireward.tv.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to a rectangle with rounded corners.
 */
public class RoundRectImageView extends ImageView {
    private static final float RADIUS = 20f;
    /**
     * One Path is reused across draws; reset clears the previous outline.
     */
    private final Path path = new Path();

    public RoundRectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        path.reset();
        // The outline is rebuilt on every draw from the current size, so a resized view stays
        // rounded. The radius is 20 px on both axes.
        path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), RADIUS, RADIUS, Path.Direction.CW);
        // Clipping before super.onDraw keeps the picture itself inside the rounded corners.
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
