/*
 * Stand-in for the pngfi media picker's image-loading hook (MediaPicker.imageLoader()).
 */
package com.pngfi.mediapicker;

import android.content.Context;
import android.widget.ImageView;

public interface ImageLoader {
    /**
     * Shows the image, or a video's first frame, at path; width or height 0 keeps the natural size.
     */
    void loadImage(Context context, ImageView imageView, String path, int width, int height);
}
