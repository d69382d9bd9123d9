/*
 * Puts loading an image from a URL string into an ImageView behind one method.
 */
package com.alsatec.fineadsdk.d;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url);
}
