// A small replacement for SegmentTabLayout of FlycoTabLayout (com.flyco.tablayout), written for this
// project because no registry serves that library; not the library. Text tabs.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import java.util.ArrayList;

public class SegmentTabLayout extends BaseTabLayout {

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(String[] titles) {
        setTabs(titles, null, null);
    }

    public void setTabData(String[] titles, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        setTabData(titles);
        setFragments(fa, containerViewId, fragments);
    }
}
