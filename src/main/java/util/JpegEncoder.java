package util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class JpegEncoder {
    /**
     * NV21 frame to JPEG.
     */
    public static byte[] encode(byte[] nv21, int width, int height, int quality) {
        // Expects even width and height and a full NV21 buffer of width*height*3/2 bytes.
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xff;
                // One V,U pair per 2x2 block follows the luma plane; at 640x480, pixel (3,5) uses
                // 307200+2*640+2 = 308482.
                int uv = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[uv] & 0xff) - 128;
                int u = (nv21[uv + 1] & 0xff) - 128;
                // JFIF full-range YCbCr to RGB.
                int r = clamp(luma + 1.402f * v);
                int g = clamp(luma - 0.344f * u - 0.714f * v);
                int b = clamp(luma + 1.772f * u);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
