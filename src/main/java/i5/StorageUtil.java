package i5;

import android.os.Environment;
import android.os.StatFs;

import java.io.FileOutputStream;
import java.io.IOException;

import util.Logger;

/**
 * Pictures go to the external storage: its free space, and the writing of a picture file.
 */
public final class StorageUtil {
    private static final String TAG = "StorageUtil";

    /** Run once when the camera is idle: the first look at the storage is the slow one. */
    public static void warmUp() {
        Logger.i(TAG, "remaining storage " + getRemainingStorage());
    }

    /** Bytes still free for the app on the external storage, or -1 when it is not mounted. */
    public static long getRemainingStorage() {
        // Not mounted gives -1, the same as a stat failure.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        try {
            return new StatFs(Environment.getExternalStorageDirectory().getPath()).getAvailableBytes();
        } catch (IllegalArgumentException e) {
            Logger.w(TAG, "cannot stat storage: " + e);
            return -1;
        }
    }

    /** Writes the bytes to the path, and the orientation (degrees) into it when given; false on failure. */
    public static boolean writeFile(String path, byte[] data, Integer orientation) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(data);
            // Closed before writeOrientation rewrites the file by path; null keeps finally from
            // closing again.
            out.close();
            out = null;
            if (orientation != null) {
                // An EXIF write failure also returns false, although the bytes are already on
                // disk.
                ExifHelper.writeOrientation(path, orientation);
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "failed to write " + path + ": " + e);
            return false;
        } finally {
            CameraUtil.closeQuietly(out);
        }
    }
}
