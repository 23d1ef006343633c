package utils;

import android.content.Context;

import java.io.File;

/**
 * Where the auth screens keep the files they make (video, recording, archives).
 */
public class FileUtil {

    /**
     * Absolute path of fileName in the app's external files folder, or in its internal one when
     * there is no external storage.
     */
    public static String getFilePath(Context context, String fileName) {
        // getExternalFilesDir gives null when shared storage is unavailable, which is the only
        // case that falls back.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        // Only builds the path; neither the folder nor the file is created here.
        return new File(dir, fileName).getAbsolutePath();
    }
}
