// Stand-in for imagepicker's FileUtil (com.imnjh.imagepicker.util): file helpers.
package com.imnjh.imagepicker.util;

import java.io.File;

public class FileUtil {

    /** Deletes the folder and all that is in it. */
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }
}
