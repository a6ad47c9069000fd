/*
 * Puts a ListView under the pull-to-refresh wrapper and keeps the refresh header as list row 0,
 * wrapped so it can shrink to zero height. Pull-down readiness also accepts the case where that
 * shrunken row is not laid out and row 1 sits flush at the top; pull-up readiness defers to the
 * last-item check.
 */
package com.milevia.bbs.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * 可下拉刷新的 ListView。刷新头部是 ListView 的第 0 行（唯一一行自带的 header，不可点击），
 * 应用自己加的 header 排在它后面，所以数据项的 position 要减去这一行。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new ListView(context, attrs);
    }

    @Override
    protected void attachHeader(View header) {
        // 包一层：ListView 里 GONE 的行仍占高度，外层 LinearLayout 在子 View GONE 时高度为 0
        LinearLayout row = new LinearLayout(getContext());
        row.addView(header);
        // With null as its data object, getItemAtPosition returns null for this row; false marks
        // it as not selectable.
        mRefreshableView.addHeaderView(row, null, false);
    }

    @Override
    protected void onPullDownStart() {
        // 滚回顶部后高度为 0 的头部行可能不在列表里，摆回第 0 行，它长高时才看得见
        mRefreshableView.setSelection(0);
    }

    @Override
    protected boolean isReadyForPullDown() {
        // 高度为 0 的头部行可能没被摆进列表，此时第 1 行顶格也算到顶
        ListView list = mRefreshableView;
        // Example: with paddingTop 8, a row 1 whose top is at 8 counts as at the top and gives
        // true; scrolled so its top is at -20, it gives false.
        if (list.getFirstVisiblePosition() == 1 && list.getChildCount() > 0) {
            return list.getChildAt(0).getTop() >= list.getPaddingTop();
        }
        return isFirstItemVisible(list);
    }

    @Override
    protected boolean isReadyForPullUp() {
        return isLastItemVisible(mRefreshableView);
    }
}
