// A replacement for OnTabSelectListener of FlycoTabLayout (com.flyco.tablayout), written for this
// project because no registry serves that library; not the library.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    void onTabReselect(int position);
}
