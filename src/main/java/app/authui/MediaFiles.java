/*
 * Names, creates, saves and deletes media files in an AuthSDK folder under the app's internal
 * files directory. createMediaFilePath builds a timestamped path from getMediaDirectory,
 * createMediaFile and saveImage use it to make an empty file or write a JPEG, and each returns
 * null when the folder or path cannot be made.
 */
package app.authui;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import appcontext.AppContextHolder;

public abstract class MediaFiles {
    public static final String TAG = "k6.r";

    /**
     * An existing file at the path is returned as is; otherwise an empty one is created, and null
     * comes back if creation fails or the type is unknown.
     */
    public static File createMediaFile(final int type) {
        String filePath = createMediaFilePath(type);
        if (filePath != null) {
            File file = new File(filePath);
            if (!file.exists()) {
                try {
                    file.createNewFile();
                    if (!file.exists()) {
                        file = null;
                    }
                } catch (IOException e) {
                    file = null;
                    e.printStackTrace();
                }
            }
            return file;
        }
        return null;
    }

    public static String getMediaDirectory() {
        // mkdir makes only this last level, which is enough because getFilesDir supplies an
        // existing parent; a failed mkdir gives null.
        String path = AppContextHolder.getInstance().context.getFilesDir().getAbsolutePath() + "/AuthSDK";
        final File file = new File(path);
        if (!file.exists()) {
            if (!file.mkdir()) {
                return null;
            }
        }
        return file.getAbsolutePath();
    }

    public static String createMediaFilePath(final int type) {
        String path = getMediaDirectory();
        if (null == path) {
            Log.d(TAG, "init path fail ");
            return null;
        }
        // The timestamp has one-second resolution, so two calls of the same type within one second
        // give the same path.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String result = null;
        // Type 1 gives IMG_<timestamp>.jpg, type 2 gives VID_<timestamp>.mp4, and any other type
        // gives null.
        switch (type) {
            case 1: {
                result = path + File.separator + "IMG_" + timeStamp + ".jpg";
                break;
            }
            case 2: {
                result = path + File.separator + "VID_" + timeStamp + ".mp4";
                break;
            }
            default:
                break;
        }
        return result;
    }

    public static String saveImage(Bitmap image) {
        // Writes over any file already at the path; an IO error returns null instead of the path.
        String filePath = createMediaFilePath(1);
        if (filePath == null) {
            return filePath;
        }
        try (FileOutputStream fos = new FileOutputStream(filePath);
             BufferedOutputStream bos = new BufferedOutputStream(fos)) {
            image.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
            filePath = null;
        }
        return filePath;
    }

    public static void deleteFile(String filePath) {
        try {
            // Null or empty paths and missing files are ignored, and the result of delete is not
            // reported.
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isExternalStorageWritable() {
        boolean result = false;
        try {
            String state = Environment.getExternalStorageState();
            // Both a mounted state and a writable storage root are required; any exception leaves
            // the result false.
            if (Environment.MEDIA_MOUNTED.equals(state) &&
                    Environment.getExternalStorageDirectory().canWrite()) {
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            return result;
        }
    }
}
