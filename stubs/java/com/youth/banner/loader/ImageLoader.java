// A replacement for ImageLoader of the banner library (com.youth.banner), written for this project
// because no registry serves that library; not the library. The app's loader puts the image at path
// into the ImageView the banner made for it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
