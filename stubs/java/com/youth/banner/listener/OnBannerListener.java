// A replacement for OnBannerListener of the banner library (com.youth.banner), written for this
// project because no registry serves that library; not the library. position counts from 0.
package com.youth.banner.listener;

public interface OnBannerListener {

    void OnBannerClick(int position);
}
