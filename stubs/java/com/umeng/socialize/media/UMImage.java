// A stand-in for UMImage of the UMeng share SDK (com.umeng.socialize), written for this project; not
// the SDK. It keeps the image's resource id.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public enum CompressStyle {
        SCALE, QUALITY
    }

    public CompressStyle compressStyle;
    private final int mResId;

    public UMImage(Context context, int resId) {
        mResId = resId;
    }
}
