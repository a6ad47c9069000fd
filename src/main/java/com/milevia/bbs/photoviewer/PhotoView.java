/*
 * Draws its image through a matrix built from two parts: mBaseMatrix fits the drawable into the
 * padded view, and mSuppMatrix adds the user's zoom and pan on top. Touches go to a tap detector
 * and a ScaleDragDetector, which call back onScale, onDrag and onFling. Each change is posted to
 * mSuppMatrix and then passed through applyMatrix, which re-clamps the image and sets the product
 * as the image matrix. A new drawable or a size change resets both matrices.
 */
package com.milevia.bbs.photoviewer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.OverScroller;

/**
 * 可缩放的图片：先按 fitCenter 摆放，再随双指缩放（1~3 倍）、拖动和快速滑动移动，图片不会被拖离边缘。
 * 放大时不让父 View（如 ViewPager）抢走触摸；单击交给 setOnClickListener。
 */
public class PhotoView extends ImageView implements OnGestureListener {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mBaseMatrix = new Matrix();
    /**
     * Holds only uniform scales and translations, so its x scale is the zoom level: 1 means no
     * zoom.
     */
    private final Matrix mSuppMatrix = new Matrix();
    private final Matrix mDrawMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private final RectF mDisplayRect = new RectF();
    private GestureDetector mScaleDragDetector;
    private android.view.GestureDetector mTapDetector;
    private FlingRunnable mFling;

    public PhotoView(Context context) {
        super(context);
        init(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Only the MATRIX scale type makes ImageView draw with setImageMatrix; under any other
        // scale type the matrices here would have no effect.
        super.setScaleType(ScaleType.MATRIX);
        mScaleDragDetector = new ScaleDragDetector(context);
        mScaleDragDetector.setOnGestureListener(this);
        mTapDetector = new android.view.GestureDetector(context, new android.view.GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // performClick runs the listener given to setOnClickListener, which is how
                // ImagePagerActivity closes on a tap; a confirmed single tap excludes the first
                // tap of a double tap.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView 的构造函数（android:src）也会调到这里，那时本类的字段还没初始化
        if (mSuppMatrix != null) {
            resetMatrix();
        }
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        // A layout pass that keeps the same frame also keeps the user's zoom. The first layout
        // does count as a change, and it is the first moment the view has a size for the base
        // matrix to fit into.
        if (changed) {
            resetMatrix();
        }
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        // A new finger down stops a running fling, so the image stays under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && mFling != null) {
            mFling.cancel();
            mFling = null;
        }
        mTapDetector.onTouchEvent(event);
        mScaleDragDetector.onTouchEvent(event);
        if (getParent() != null) {
            // The parent may intercept only while the image is unzoomed and no pinch is running.
            // At scale 1 a swipe can turn the ViewPager page, while at 1.5 it pans the image
            // instead. The 0.01 margin keeps rounding just above 1 counted as unzoomed.
            getParent().requestDisallowInterceptTouchEvent(mScaleDragDetector.isScaling() || getScale() > MIN_SCALE + 0.01f);
        }
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        mSuppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        mFling = new FlingRunnable(velocityX, velocityY);
        postOnAnimation(mFling);
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float scale = getScale();
        // Clamps the resulting zoom, not the step. At scale 2.8 a pinch factor of 1.2 would give
        // 3.36, so the target becomes 3 and the factor actually applied is 3/2.8, about 1.071.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * scaleFactor));
        float factor = target / scale;
        mSuppMatrix.postScale(factor, factor, focusX, focusY);
        applyMatrix();
    }

    /** 当前相对 fitCenter 的放大倍数 */
    private float getScale() {
        mSuppMatrix.getValues(mValues);
        // Reading MSCALE_X alone is enough because mSuppMatrix only ever receives uniform
        // postScale and postTranslate calls.
        return mValues[Matrix.MSCALE_X];
    }

    private void resetMatrix() {
        Drawable d = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        mBaseMatrix.reset();
        mSuppMatrix.reset();
        if (d != null && viewWidth > 0 && viewHeight > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            // CENTER scales the drawable to fit whole and centres it. A 2000x1000 image in a
            // 1000x1600 view gets scale 0.5, becomes 1000x500, and is offset down by (1600-500)/2
            // = 550.
            mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                    new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** 把图片限制在视图内：比视图小的方向居中，比视图大的方向不露出空白 */
    private void applyMatrix() {
        RectF rect = getDisplayRect();
        if (rect != null) {
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            mSuppMatrix.postTranslate(boundDelta(rect.left, rect.right, viewWidth),
                    boundDelta(rect.top, rect.bottom, viewHeight));
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        setImageMatrix(mDrawMatrix);
    }

    /**
     * Returns the shift for one axis. With size 1000: a span of 100..600 moves by (1000-500)/2-100
     * = 150 and sits at 250..750; a span of 50..1550 moves by -50 to close the gap on the left; a
     * span of -900..600 moves by 400 to close the gap on the right; a span of -200..1300 needs no
     * shift.
     */
    private static float boundDelta(float start, float end, int size) {
        float length = end - start;
        if (length <= size) {
            return (size - length) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private RectF getDisplayRect() {
        Drawable d = getDrawable();
        if (d == null) {
            return null;
        }
        mDrawMatrix.set(mBaseMatrix);
        mDrawMatrix.postConcat(mSuppMatrix);
        mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mDrawMatrix.mapRect(mDisplayRect);
        return mDisplayRect;
    }

    private class FlingRunnable implements Runnable {
        private final OverScroller mScroller = new OverScroller(getContext());
        private int mCurrentX;
        private int mCurrentY;

        FlingRunnable(float velocityX, float velocityY) {
            RectF rect = getDisplayRect();
            if (rect == null) {
                return;
            }
            int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
            // 以“图片左上角相对视图的滚动量”为坐标，手指向右滑时滚动量减小
            mCurrentX = Math.round(-rect.left);
            mCurrentY = Math.round(-rect.top);
            // The scroll range runs from 0 to the image size minus the view size when the image is
            // larger, and is pinned at the current value otherwise. The min and max against the
            // current value keep the start inside the range. For example, an image 3000 wide with
            // its left edge at -500 in a 1000 view starts at 500 with range 0..2000.
            int maxX = Math.max(mCurrentX, Math.round(rect.width() - viewWidth));
            int maxY = Math.max(mCurrentY, Math.round(rect.height() - viewHeight));
            int minX = rect.width() > viewWidth ? 0 : mCurrentX;
            int minY = rect.height() > viewHeight ? 0 : mCurrentY;
            mScroller.fling(mCurrentX, mCurrentY, Math.round(-velocityX), Math.round(-velocityY),
                    Math.min(minX, mCurrentX), maxX, Math.min(minY, mCurrentY), maxY);
        }

        void cancel() {
            mScroller.forceFinished(true);
        }

        @Override
        public void run() {
            if (mScroller.isFinished() || !mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            int y = mScroller.getCurrY();
            mSuppMatrix.postTranslate(mCurrentX - x, mCurrentY - y);
            applyMatrix();
            mCurrentX = x;
            mCurrentY = y;
            postOnAnimation(this);
        }
    }
}
