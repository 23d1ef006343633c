package i5;

import android.media.ExifInterface;

import e5.ExifData;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import util.Logger;

/**
 * Reads the orientation of a JPEG in memory and writes it into a JPEG file.
 */
public final class ExifHelper {
    private static final String TAG = "ExifHelper";

    public static ExifData readExif(byte[] jpeg) {
        ExifData data = new ExifData();
        try {
            // Parses from memory, no file needed.
            ExifInterface exif = new ExifInterface(new ByteArrayInputStream(jpeg));
            // A missing tag reads as ORIENTATION_NORMAL, so the tag is added whenever parsing
            // succeeds.
            int value = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            data.addTag(data.buildTag(ExifData.TAG_ORIENTATION, value));
        } catch (IOException | RuntimeException e) {
            Logger.w(TAG, "no exif: " + e);
        }
        return data;
    }

    /** The orientation in degrees, 0 when the tag is absent. */
    public static int getOrientation(ExifData data) {
        if (data == null || data.getTag(ExifData.TAG_ORIENTATION) == null) {
            return 0;
        }
        // The value is the Integer that readExif stores; any other value type throws
        // ClassCastException.
        switch ((Integer) data.getTag(ExifData.TAG_ORIENTATION).value) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static void writeOrientation(String path, int degrees) throws IOException {
        // Degrees other than 90, 180 and 270 are written as normal.
        int value = degrees == 90 ? ExifInterface.ORIENTATION_ROTATE_90
                : degrees == 180 ? ExifInterface.ORIENTATION_ROTATE_180
                : degrees == 270 ? ExifInterface.ORIENTATION_ROTATE_270 : ExifInterface.ORIENTATION_NORMAL;
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(value));
        // Rewrites the file in place.
        exif.saveAttributes();
    }
}
