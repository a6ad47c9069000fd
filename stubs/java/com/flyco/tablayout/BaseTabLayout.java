// The shared part of the small replacements of FlycoTabLayout's tab bars (com.flyco.tablayout),
// written for this project because no registry serves that library; not the library.
// A row of TextView tabs (direct children, in order); a tap selects the tab and calls the listener
// (onTabSelect for a new tab, onTabReselect for the current one). With fragments, the selected
// tab's fragment is shown in the container and the others are hidden.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

abstract class BaseTabLayout extends LinearLayout {

    private static final int COLOR_SELECTED = Color.parseColor("#D43C33");
    private static final int COLOR_UNSELECTED = Color.parseColor("#666666");

    private OnTabSelectListener mListener;
    private int mCurrentTab;
    private int[] mSelectedIcons;
    private int[] mUnselectedIcons;
    private FragmentManager mFragmentManager;
    private ArrayList<Fragment> mFragments;

    BaseTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Builds one tab per title; icons may be null. */
    void setTabs(String[] titles, int[] selectedIcons, int[] unselectedIcons) {
        removeAllViews();
        mSelectedIcons = selectedIcons;
        mUnselectedIcons = unselectedIcons;
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setSingleLine(true);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCurrentTab != position) {
                        setCurrentTab(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            addView(tab, tabLayoutParams());
        }
        if (mCurrentTab >= titles.length) {
            mCurrentTab = 0;
        }
        updateTabs();
    }

    /** Tabs share the width equally. */
    LayoutParams tabLayoutParams() {
        return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
    }

    /** Adds every fragment to the container hidden, then shows the current tab's one. */
    void setFragments(FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        mFragmentManager = fa.getSupportFragmentManager();
        mFragments = fragments;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (Fragment fragment : fragments) {
            ft.add(containerViewId, fragment).hide(fragment);
        }
        ft.commit();
        showFragment();
    }

    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        updateTabs();
        showFragment();
    }

    int getCurrentTab() {
        return mCurrentTab;
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? COLOR_SELECTED : COLOR_UNSELECTED);
            if (mSelectedIcons != null) {
                int icon = selected ? mSelectedIcons[i] : mUnselectedIcons[i];
                tab.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
            }
        }
    }

    private void showFragment() {
        if (mFragmentManager == null) {
            return;
        }
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == mCurrentTab) {
                ft.show(mFragments.get(i));
            } else {
                ft.hide(mFragments.get(i));
            }
        }
        ft.commit();
    }
}
