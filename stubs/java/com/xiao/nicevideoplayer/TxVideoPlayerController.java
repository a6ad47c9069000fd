// A stand-in for TxVideoPlayerController of NiceVideoPlayer (com.xiao.nicevideoplayer), written for
// this project; not the library. In place of the player's controls it shows only the cover image.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class TxVideoPlayerController extends FrameLayout {

    private final ImageView mImage;

    public TxVideoPlayerController(Context context) {
        super(context);
        mImage = new ImageView(context);
        mImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The cover image, for the caller to load the video's picture into. */
    public ImageView imageView() {
        return mImage;
    }
}
