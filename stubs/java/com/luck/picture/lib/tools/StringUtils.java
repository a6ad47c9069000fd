// A small replacement for StringUtils of PictureSelector (com.luck.picture.lib), written for this
// project because no registry serves that library; not the library.
package com.luck.picture.lib.tools;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class StringUtils {

    /** Puts the drawable beside the text: index 0 left, 1 top, 2 right, 3 bottom. */
    public static void modifyTextViewDrawable(TextView v, Drawable drawable, int index) {
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        v.setCompoundDrawables(index == 0 ? drawable : null, index == 1 ? drawable : null,
                index == 2 ? drawable : null, index == 3 ? drawable : null);
    }
}
