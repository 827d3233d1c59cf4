/*
 * Lazily created shared helper whose methods start Glide requests for a URL, path or file into a
 * view, plus one blocking download that returns the cached file's path.
 */
package com.obdefen.util;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.obdefen.view.CircleImageView;

import java.io.File;

/**
 * 图片加载 (网络地址或本地路径), 基于 Glide
 */
public class ImageLoader {

    private static ImageLoader singleton;

    /**
     * synchronized so two threads calling first at the same time cannot create two instances.
     */
    public static synchronized ImageLoader getSingleton() {
        if (singleton == null) {
            singleton = new ImageLoader();
        }
        return singleton;
    }

    public void displayImage(String uri, Context context, ImageView imageView) {
        Glide.with(context).load(uri).into(imageView);
    }

    public void displayImage(Context context, File file, ImageView imageView) {
        Glide.with(context).load(file).into(imageView);
    }

    /**
     * 圆形头像: 不用渐变动画, 由 CircleImageView 自己裁成圆形
     */
    public void displayCricleImage(Activity activity, String uri, CircleImageView imageView) {
        Glide.with(activity).load(uri).dontAnimate().into(imageView);
    }

    /**
     * The placeholder shows while loading and the error image replaces it if the load fails; both
     * are drawable resource ids.
     */
    public void dispLessonImage(String uri, Context context, ImageView imageView, int placeholder, int error) {
        Glide.with(context).load(uri).placeholder(placeholder).error(error).into(imageView);
    }

    /**
     * 下载 (或取缓存中的) 图片, 返回本地文件路径; 失败时为 null. 会阻塞, 不能在主线程调用
     */
    public String getImgPathFromCache(Context context, String url) {
        try {
            // get() waits for the download; SIZE_ORIGINAL keeps the full image size instead of
            // fitting a view.
            return Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).get().getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
