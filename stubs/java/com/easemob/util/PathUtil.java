// Stand-in for the chat SDK's folders (com.easemob.util.PathUtil, 2.x API).
package com.easemob.util;

import android.os.Environment;

import java.io.File;

/** Image, voice and file folders under the app's files (external storage until EMChat.init gives the app). */
public class PathUtil {
    private static final PathUtil instance = new PathUtil();
    private File base;

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(File base) {
        this.base = base;
    }

    private File dir(String name) {
        return new File(base != null ? base : new File(Environment.getExternalStorageDirectory(), "chat"), name);
    }

    public File getImagePath() {
        return dir("image");
    }

    public File getVoicePath() {
        return dir("voice");
    }

    public File getFilePath() {
        return dir("file");
    }
}
