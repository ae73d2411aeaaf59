/*
 * Shows the image under a Matrix that fitImage first sets to a centred fit, after which pinch and
 * drag gestures add further scales and translations. scale holds the zoom relative to that fit and
 * onScale keeps it between 1 and 4; whenever it falls back to 1, applyMatrix refits, so any drag
 * offset is dropped. onTouchEvent feeds every event to the ScaleGestureDetector first and pans
 * only while no pinch is in progress and the image is zoomed.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that fits its image to the view and lets the user zoom it with two fingers (1x to 4x)
 * and drag it while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Clamps the step so the product stays in range: at scale 3 a factor of 2 becomes
                // 4/3 (scale 4), and at scale 1.2 a factor of 0.5 becomes 1/1.2 (scale 1).
                float factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
                scale *= factor;
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /** Scales the image to fit the view, centred, and resets the zoom. */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // For example, a 2000x500 image in a 1000x500 view gets fit = min(0.5, 1) = 0.5. It is
        // drawn at 1000x250 and shifted down by (500 - 250) / 2 = 125.
        float fit = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        matrix.reset();
        matrix.postScale(fit, fit);
        matrix.postTranslate((getWidth() - d.getIntrinsicWidth() * fit) / 2f, (getHeight() - d.getIntrinsicHeight() * fit) / 2f);
        scale = 1f;
        setImageMatrix(matrix);
    }

    private void applyMatrix() {
        if (scale <= MIN_SCALE) {
            fitImage();
        } else {
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Moves last onto a finger that is still down, so the next move does not jump by
                // the distance between the fingers.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;
    }
}
