package app.authui;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Base64 forms of the images and videos sent to the identity server.
 */
public class ImageEncoder {
    /** The bitmap as a Base64 JPEG. */
    public static String encodeBitmap(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting. The whole JPEG is held in memory before
        // encoding.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** The file at videoPath in Base64, or the given content itself when no such file exists. */
    public static String encodeBase64(String videoPath) throws Exception {
        File file = new File(videoPath);
        if (!file.isFile()) {
            return Base64.encodeToString(videoPath.getBytes("UTF-8"), Base64.NO_WRAP);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            // The loop stops at end of stream, when read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // NO_WRAP leaves out line breaks, so the result is a single line.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
