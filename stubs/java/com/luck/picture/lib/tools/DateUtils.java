// A small replacement for DateUtils of PictureSelector (com.luck.picture.lib), written for this
// project because no registry serves that library; not the library.
package com.luck.picture.lib.tools;

import java.util.Locale;

public class DateUtils {

    /** A duration in milliseconds as "mm:ss", rounded to the second. */
    public static String timeParse(long duration) {
        long seconds = Math.round(duration / 1000.0);
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
