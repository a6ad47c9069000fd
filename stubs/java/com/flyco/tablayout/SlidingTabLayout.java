// A small replacement for SlidingTabLayout of FlycoTabLayout (com.flyco.tablayout), written for this
// project because no registry serves that library; not the library. One text tab per page of the
// ViewPager (its adapter's page titles), each as wide as its title, in a strip that scrolls sideways;
// a tap turns the pager, a page change selects the tab.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import com.flyco.tablayout.listener.OnTabSelectListener;

public class SlidingTabLayout extends HorizontalScrollView {

    private final Tabs mTabs;
    private ViewPager mViewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mTabs = new Tabs(context);
        addView(mTabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager vp) {
        mViewPager = vp;
        PagerAdapter adapter = vp.getAdapter();
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            CharSequence title = adapter.getPageTitle(i);
            titles[i] = title == null ? "" : title.toString();
        }
        mTabs.setTabs(titles, null, null);
        mTabs.setCurrentTab(vp.getCurrentItem());
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != mTabs.getCurrentTab()) {
                    mTabs.setCurrentTab(position);
                }
            }
        });
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mTabs.setOnTabSelectListener(listener);
    }

    /** The row of tabs; selecting one turns the pager and brings the tab into view. */
    private class Tabs extends BaseTabLayout {

        Tabs(Context context) {
            super(context, null);
        }

        @Override
        LayoutParams tabLayoutParams() {
            return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        }

        @Override
        public void setCurrentTab(int currentTab) {
            super.setCurrentTab(currentTab);
            // Tabs are built only by setViewPager, after the pager is kept.
            mViewPager.setCurrentItem(currentTab);
            if (currentTab < getChildCount()) {
                smoothScrollTo(getChildAt(currentTab).getLeft(), 0);
            }
        }
    }
}
