// Stand-in for the PictureSelector library (com.wildma.pictureselector), written for this project.
package com.wildma.pictureselector;

import android.content.Context;

import java.io.File;

/** The cache folder that PictureSelectActivity copies picked pictures into. */
public class FileUtils {

    static File getCacheFolder(Context context) {
        return new File(context.getCacheDir(), "pictureselector");
    }

    /** Deletes the picked pictures' copies. */
    public static void deleteAllCacheImage(Context context) {
        File[] files = getCacheFolder(context).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
