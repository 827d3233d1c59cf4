/*
 * Derives a thumbnail path next to an image: "/sdcard/chat/a.jpg" becomes "/sdcard/chat/th_a.jpg".
 */
package com.obdefen.ui.easeui.utils;

import java.io.File;

/**
 * 图片路径工具
 */
public class EaseImageUtils {

    /**
     * 同一目录下的缩略图: th_文件名
     */
    public static String getThumbnailImagePath(String imagePath) {
        File file = new File(imagePath);
        return new File(file.getParentFile(), "th_" + file.getName()).getPath();
    }
}
