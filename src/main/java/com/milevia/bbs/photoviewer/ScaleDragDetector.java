/*
 * Turns a touch stream into scale, drag and fling callbacks on one listener. Each event first goes
 * to ScaleGestureDetector, whose onScale passes on only finite factors. Then the mean position of
 * the fingers still down is compared with the last recorded mean to form drag steps. A
 * VelocityTracker lives from ACTION_DOWN until ACTION_UP or ACTION_CANCEL recycles it.
 */
package com.milevia.bbs.photoviewer;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * GestureDetector 的实现：双指缩放交给 Android 的 ScaleGestureDetector，拖动跟随各手指的平均位置，
 * 抬起时速度够快则报告 fling（速度为手指方向，像素/秒）。
 */
public class ScaleDragDetector implements GestureDetector {

    private final ScaleGestureDetector mScaleDetector;
    private final float mTouchSlop;
    private final float mMinimumVelocity;
    private OnGestureListener mListener;
    private VelocityTracker mVelocityTracker;
    private float mLastX;
    private float mLastY;
    private boolean mDragging;

    public ScaleDragDetector(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // A NaN or infinite factor is dropped instead of being passed on, so it never
                // reaches the listener's matrix.
                if (Float.isNaN(factor) || Float.isInfinite(factor)) {
                    return false;
                }
                if (mListener != null) {
                    mListener.onScale(factor, detector.getFocusX(), detector.getFocusY());
                }
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        mScaleDetector.onTouchEvent(ev);

        int action = ev.getActionMasked();
        // 抬起的那根手指不再参与平均位置
        int skip = action == MotionEvent.ACTION_POINTER_UP ? ev.getActionIndex() : -1;
        float sumX = 0;
        float sumY = 0;
        int count = 0;
        for (int i = 0; i < ev.getPointerCount(); i++) {
            if (i != skip) {
                sumX += ev.getX(i);
                sumY += ev.getY(i);
                count++;
            }
        }
        // When no finger is left in the mean, the last position is reused, which avoids dividing
        // by zero.
        float x = count == 0 ? mLastX : sumX / count;
        float y = count == 0 ? mLastY : sumY / count;

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker = VelocityTracker.obtain();
                mVelocityTracker.addMovement(ev);
                mLastX = x;
                mLastY = y;
                mDragging = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // Re-anchoring when a finger is added or lifted keeps the mean from jumping.
                // Fingers at x 100 and 300 average 200; lifting the second moves the mean to 100,
                // which would otherwise be reported as a 100-pixel drag.
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);
                }
                float dx = x - mLastX;
                float dy = y - mLastY;
                if (!mDragging) {
                    // Until the slop is crossed, mLastX and mLastY stay at the down point, so
                    // small moves add up. With an 8-pixel slop, a 5-pixel move reports nothing; a
                    // further 4 pixels gives 9 and is reported as one 9-pixel drag. Dragging then
                    // stays on until the next ACTION_DOWN.
                    mDragging = Math.hypot(dx, dy) >= mTouchSlop;
                }
                if (mDragging) {
                    // During a pinch the mean still updates but no drag is sent, so panning
                    // resumes from wherever the pinch left the fingers.
                    if (!isScaling() && mListener != null) {
                        mListener.onDrag(dx, dy);
                    }
                    mLastX = x;
                    mLastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging && mVelocityTracker != null && mListener != null) {
                    mVelocityTracker.addMovement(ev);
                    // 1000 gives the velocity in pixels per second, the same unit mMinimumVelocity
                    // uses.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float vx = mVelocityTracker.getXVelocity();
                    float vy = mVelocityTracker.getYVelocity();
                    if (Math.max(Math.abs(vx), Math.abs(vy)) >= mMinimumVelocity) {
                        // The mean position is passed as the start point; PhotoView's onFling
                        // ignores it and uses only the velocities.
                        mListener.onFling(mLastX, mLastY, vx, vy);
                    }
                }
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
        }
        return true;
    }

    @Override
    public boolean isScaling() {
        return mScaleDetector.isInProgress();
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        mListener = listener;
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
