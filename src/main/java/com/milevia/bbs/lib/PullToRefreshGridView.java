/*
 * Builds the inner GridView from the wrapper's own context and layout attributes, and judges pull
 * readiness only by item visibility: first item shown means ready for pull-down, last item shown
 * means ready for pull-up.
 */
package com.milevia.bbs.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 可下拉刷新的 GridView（列数等属性取自布局里写在外壳上的 android:numColumns 等）。
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        return new GridView(context, attrs);
    }

    @Override
    protected boolean isReadyForPullDown() {
        return isFirstItemVisible(mRefreshableView);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(mRefreshableView);
    }
}
