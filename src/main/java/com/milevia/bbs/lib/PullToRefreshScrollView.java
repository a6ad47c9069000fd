/*
 * Hosts a CompatibleScrollView and decides pull readiness from its scroll offset: top when scrollY
 * is at most zero, bottom when the content's end is in view.
 */
package com.milevia.bbs.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可下拉刷新的 ScrollView，内部是 CompatibleScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<CompatibleScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected CompatibleScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new CompatibleScrollView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return mRefreshableView.getScrollY() <= 0;
    }

    @Override
    protected boolean isReadyForPullUp() {
        View child = mRefreshableView.getChildAt(0);
        // With no child, pull-up always counts as ready. Example: a child 1500 high in an 800-high
        // view reaches the bottom at scrollY 700.
        return child == null
                || mRefreshableView.getScrollY() >= child.getHeight() - mRefreshableView.getHeight();
    }
}
