// Stand-in for imagepicker's ImageLoader (com.imnjh.imagepicker): what the picker draws its thumbnails with.
package com.imnjh.imagepicker;

import android.net.Uri;
import android.widget.ImageView;

public interface ImageLoader {
    void bindImage(ImageView imageView, Uri uri, int width, int height);
}
