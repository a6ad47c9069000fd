// A replacement for CustomTabEntity of FlycoTabLayout (com.flyco.tablayout), written for this
// project because no registry serves that library; not the library.
package com.flyco.tablayout.listener;

public interface CustomTabEntity {

    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
