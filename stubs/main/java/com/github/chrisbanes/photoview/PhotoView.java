// Stand-in for the PhotoView library (com.github.chrisbanes.photoview), not PhotoView itself.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its drawable through the image matrix (scale type MATRIX). The matrix
 * is reset to fit the drawable centred in the view whenever the drawable or the view size
 * changes. One finger pans, two fingers pinch-zoom; the zoom stays between the minimum and
 * maximum scale, where scale 1 is the fitted size. After each gesture an image smaller than the
 * view is centred and a larger one is kept covering the view.
 */
public class PhotoView extends ImageView {

    private float mMinimumScale = 1.0f;
    private float mMediumScale = 1.75f;
    private float mMaximumScale = 3.0f;

    private GestureDetector mGestureDetector;
    private ScaleGestureDetector mScaleGestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public PhotoView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        setScaleType(ScaleType.MATRIX);

        // Only scrolling is handled; unlike PhotoView, a double tap does not step the zoom to the
        // medium and maximum scales, and a fling does not carry the pan on.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postTranslate(-distanceX, -distanceY);
                applyMatrix(matrix);
                return true;
            }
        });
        mScaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float newScale = Math.max(mMinimumScale, Math.min(mMaximumScale, scale * detector.getScaleFactor()));
                Matrix matrix = new Matrix(getImageMatrix());
                matrix.postScale(newScale / scale, newScale / scale, detector.getFocusX(), detector.getFocusY());
                applyMatrix(matrix);
                return true;
            }
        });
    }

    public float getMediumScale() {
        return mMediumScale;
    }

    /**
     * Stored without checks; PhotoView's setMinimumScale throws IllegalArgumentException unless
     * minimum < medium < maximum.
     */
    public void setMinimumScale(float minimumScale) {
        mMinimumScale = minimumScale;
    }

    /**
     * Stored without checks; PhotoView throws IllegalArgumentException when the maximum is not
     * above the medium scale.
     */
    public void setMaximumScale(float maximumScale) {
        mMaximumScale = maximumScale;
    }

    /**
     * The drawable's bounds mapped by the current image matrix, in view pixels; null without a
     * drawable.
     */
    public RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null;
        }
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(rect);
        return rect;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitCentre();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        fitCentre();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        fitCentre();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCentre();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        mScaleGestureDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * The scale the drawable is fitted centred at, or 0 before there is a drawable with a size
     * and a laid-out view.
     */
    private float fitScale() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0
                || contentWidth() <= 0 || contentHeight() <= 0) {
            return 0;
        }
        return Math.min((float) contentWidth() / drawable.getIntrinsicWidth(),
                (float) contentHeight() / drawable.getIntrinsicHeight());
    }

    /**
     * The current zoom relative to the fitted size.
     */
    private float getScale() {
        float[] values = new float[9];
        getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X] / fitScale();
    }

    private void fitCentre() {
        // Also reached from the ImageView constructor, before this class's fields are set.
        float scale = fitScale();
        if (scale == 0) {
            return;
        }
        Drawable drawable = getDrawable();
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((contentWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                (contentHeight() - drawable.getIntrinsicHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    /**
     * Sets the matrix after moving the image so that it is centred on an axis where it is
     * smaller than the view, and leaves no gap at the edges on an axis where it is larger.
     */
    private void applyMatrix(Matrix matrix) {
        if (fitScale() == 0) {
            return;
        }
        Drawable drawable = getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        matrix.mapRect(rect);
        matrix.postTranslate(shift(rect.left, rect.right, contentWidth()),
                shift(rect.top, rect.bottom, contentHeight()));
        setImageMatrix(matrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
