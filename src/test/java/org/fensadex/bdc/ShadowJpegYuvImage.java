package org.fensadex.bdc;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Test shadow: Robolectric's YuvImage writes no JPEG, so the camera frames a test makes (NV21)
 * are encoded here with the JDK's encoder; use with @GraphicsMode(NATIVE) to decode them again.
 */
@Implements(YuvImage.class)
public class ShadowJpegYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        byte[] d = real.getYuvData();
        int w = real.getWidth();
        BufferedImage image = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rect.height(); y++) {
            for (int x = 0; x < rect.width(); x++) {
                // px & ~1 rounds to the even column of the pair. NV21 keeps V at vu and U at vu +
                // 1.
                int px = x + rect.left, py = y + rect.top, vu = w * real.getHeight() + py / 2 * w + (px & ~1);
                int l = d[py * w + px] & 255, v = (d[vu] & 255) - 128, u = (d[vu + 1] & 255) - 128;
                // YUV to RGB with clamping. The test skin Y 184, V +29, U -25 gives RGB (224, 171,
                // 139).
                image.setRGB(x, y, clamp(l + 1.402 * v) << 16 | clamp(l - 0.344 * u - 0.714 * v) << 8 | clamp(l + 1.772 * u));
            }
        }
        try {
            // Returns false when no JPEG writer exists or writing fails. quality is not passed on.
            return ImageIO.write(image, "jpg", stream);
        } catch (IOException e) {
            return false;
        }
    }

    private static int clamp(double c) {
        // Limits to 0..255, then truncates toward zero.
        return (int) Math.max(0, Math.min(255, c));
    }
}
