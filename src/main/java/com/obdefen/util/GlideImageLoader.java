/*
 * Plugs Glide into the image picker's ImageLoader interface, loading each Uri resized to the
 * requested size and center-cropped into the view.
 */
package com.obdefen.util;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.imnjh.imagepicker.ImageLoader;

/**
 * 图片选择器的图片加载器, 基于 Glide
 */
public class GlideImageLoader implements ImageLoader {

    @Override
    public void bindImage(ImageView imageView, Uri uri, int width, int height) {
        Glide.with(imageView.getContext()).load(uri).override(width, height).centerCrop().into(imageView);
    }
}
