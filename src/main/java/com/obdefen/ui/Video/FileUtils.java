package com.obdefen.ui.Video;

import android.text.TextUtils;

import java.io.File;

/**
 * File helpers of the video screens.
 */
public class FileUtils {

    /**
     * Deletes the local file at path; a URL or a missing file is left alone.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
