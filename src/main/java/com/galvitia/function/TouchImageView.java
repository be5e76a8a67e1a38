/*
 * Pinches go through the ScaleGestureDetector to onScale, which takes over the fitted placement as
 * the view's own matrix, scales it about the pinch focus and pulls it back inside. One-finger
 * moves shift that same matrix, but only while zoomed. Both paths share the matrix, the running
 * scale and the last touch point.
 */
package com.galvitia.function;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user can pinch to zoom (up to four times the fitted size) and drag while
 * zoomed. A new image starts fitted again.
 */
public class TouchImageView extends ImageView {
    private static final float MAX_SCALE = 4f;
    private Matrix matrix;
    private ScaleGestureDetector scaleDetector;
    /**
     * scale is measured against the fitted size, where 1 means fitted; lastX and lastY hold the
     * previous event's position.
     */
    private float scale = 1f, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        matrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                startMatrixMode();
                // Clamps each step so scale stays within 1 to 4. At scale 3 a factor of 2 becomes
                // 4/3, giving 4; at scale 1 a factor of 0.5 becomes 1, so the image never shrinks
                // below fitted.
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // matrix is still null while the ImageView constructor runs, and that constructor may
        // already set a drawable.
        if (matrix != null && getScaleType() == ScaleType.MATRIX) {
            scale = 1f;
            setScaleType(ScaleType.FIT_CENTER);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepInside();
        }
        // These are updated on every event, the down event included, so the first move measures
        // from the touch-down point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    /** Takes over the fitted matrix the first time the user zooms. */
    private void startMatrixMode() {
        if (getScaleType() != ScaleType.MATRIX) {
            // Copies the fitted placement so the first zoom starts from what is on screen instead
            // of jumping.
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
    }

    /** Keeps the zoomed image over the view, or centred where it is smaller than the view. */
    private void keepInside() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            matrix.mapRect(bounds);
            matrix.postTranslate(shift(bounds.left, bounds.right, getWidth()), shift(bounds.top, bounds.bottom, getHeight()));
        }
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            // When the image is no wider than the view, it is centred: for size 100, a span of 10
            // to 70 gives a shift of 10, moving it to 20 to 80. When it is wider, a gap at either
            // edge is closed instead.
            return (size - (end - start)) / 2 - start;
        }
        return start > 0 ? -start : end < size ? size - end : 0;
    }
}
