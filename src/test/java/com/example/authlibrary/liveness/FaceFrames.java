package com.example.authlibrary.liveness;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** NV21 camera frames of a drawn face, and a way to let the screen's threads run. */
public final class FaceFrames {
    public static final int W = 640, H = 480;

    /** A bright oval face on a dark ground, with eyes (open or shut) and a mouth (open or shut). */
    public static byte[] frame(boolean face, int cx, int cy, boolean eyesOpen, boolean mouthOpen) {
        // NV21 holds W*H luma bytes plus W*H/2 interleaved chroma: 640 * 480 * 1.5 = 460800.
        byte[] data = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The face is an ellipse with half-axes 120 (x) and 150 (y) around (cx, cy).
                double ex = (x - cx) / 120.0, ey = (y - cy) / 150.0;
                boolean skin = face && ex * ex + ey * ey <= 1;
                // Eyes are discs of radius 15 (225 = 15²), 45 px left and right of centre and 40
                // px above it.
                boolean eye = eyesOpen && (sq(x - cx + 45) + sq(y - cy + 40) <= 225 || sq(x - cx - 45) + sq(y - cy + 40) <= 225);
                // The mouth is 71 px wide from cy + 55: 40 rows when open, 4 rows when shut.
                boolean mouth = Math.abs(x - cx) <= 35 && y >= cy + 55 && y < cy + (mouthOpen ? 95 : 59);
                // Eyes and mouth are dark holes in the bright face. Everything else is dark
                // ground.
                data[y * W + x] = (byte) (skin && !eye && !mouth ? 200 : 30);
            }
        }
        // Chroma 128 carries no colour, so the frame is grey.
        java.util.Arrays.fill(data, W * H, data.length, (byte) 128);
        return data;
    }

    private static int sq(int v) {
        return v * v;
    }

    public static byte[] jpeg(byte[] nv21) throws IOException {
        BufferedImage image = new BufferedImage(W, H, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                // The mask makes luma unsigned before it is copied into all three RGB channels.
                int l = nv21[y * W + x] & 0xff;
                image.setRGB(x, y, (l << 16) | (l << 8) | l);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** Runs the main looper until the condition holds or the time is up. */
    public static boolean await(BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Idling runs main-thread callbacks. The sleep below gives background threads time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
