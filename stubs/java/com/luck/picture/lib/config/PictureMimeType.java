// A small replacement for PictureMimeType of PictureSelector (com.luck.picture.lib), written for this
// project because no registry serves that library; not the library.
package com.luck.picture.lib.config;

public final class PictureMimeType {

    public static int ofImage() {
        return 1;
    }

    public static int ofVideo() {
        return 2;
    }

    /** The media kind of a MIME type: ofVideo() for video types, 3 for audio, ofImage() otherwise. */
    public static int isPictureType(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return ofVideo();
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return 3;
        }
        return ofImage();
    }
}
