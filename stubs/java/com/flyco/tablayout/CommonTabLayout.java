// A small replacement for CommonTabLayout of FlycoTabLayout (com.flyco.tablayout), written for this
// project because no registry serves that library; not the library. Tabs with title and icons.
package com.flyco.tablayout;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;

import com.flyco.tablayout.listener.CustomTabEntity;

import java.util.ArrayList;

public class CommonTabLayout extends BaseTabLayout {

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys) {
        String[] titles = new String[tabEntitys.size()];
        int[] selectedIcons = new int[titles.length];
        int[] unselectedIcons = new int[titles.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabEntitys.get(i).getTabTitle();
            selectedIcons[i] = tabEntitys.get(i).getTabSelectedIcon();
            unselectedIcons[i] = tabEntitys.get(i).getTabUnselectedIcon();
        }
        setTabs(titles, selectedIcons, unselectedIcons);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntitys, FragmentActivity fa, int containerViewId, ArrayList<Fragment> fragments) {
        setTabData(tabEntitys);
        setFragments(fa, containerViewId, fragments);
    }
}
