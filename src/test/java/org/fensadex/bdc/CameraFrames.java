package org.fensadex.bdc;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.Image;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

/** The camera side of a run: frames a test made, put where the device would put them. */
public final class CameraFrames {
    /**
     * JPEGs are taken in posting order, one per image on its first getPlanes(). Posts and images
     * must pair one to one.
     */
    private static final ConcurrentLinkedQueue<byte[]> jpegs = new ConcurrentLinkedQueue<>();

    /** A face-like frame: a skin-coloured oval on a grey ground, its centre at cx (0..1) of the width; null cx: none. */
    public static Bitmap frame(Float cx) {
        return frame(cx, Color.rgb(224, 172, 140));
    }

    /** The same frame with the face in the given colour. */
    public static Bitmap frame(Float cx, int skin) {
        // 640x480 frame. The oval has radii 96 and 120 and is centred on row 240. cx 0.5 spans
        // columns 224 to 416. A null cx moves the centre to -1000, so no pixel falls inside.
        int[] px = new int[640 * 480];
        for (int i = 0; i < px.length; i++) {
            float dx = (i % 640 - (cx == null ? -1000 : cx * 640)) / 96f, dy = (i / 640 - 240) / 120f;
            px[i] = dx * dx + dy * dy <= 1 ? skin : Color.rgb(64, 64, 64);
        }
        return Bitmap.createBitmap(px, 640, 480, Bitmap.Config.ARGB_8888);
    }

    /** A Camera2 frame: the JPEG goes into the reader's next image, as the camera would write it. */
    public static void post(ImageReader reader, Bitmap frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        jpegs.add(out.toByteArray());
        Surface surface = reader.getSurface();
        // Posting an empty canvas makes the reader produce its next image. The bytes come from the
        // queue, not the canvas.
        surface.unlockCanvasAndPost(surface.lockCanvas(null));
    }

    /** Whether every posted frame was taken from its image. */
    public static boolean taken() {
        return jpegs.isEmpty();
    }

    /** Robolectric's images carry no bytes: this one carries the JPEG that was posted for it. */
    @Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
    public static class JpegImage extends ShadowImageReader.ShadowSurfaceImage {
        private Image.Plane[] planes;

        @Implementation
        protected Image.Plane[] getPlanes() {
            // Polled once and cached, so repeated calls return the same buffer. A JPEG must be
            // posted before each image's planes are read.
            if (planes == null) {
                ByteBuffer data = ByteBuffer.wrap(jpegs.poll());
                planes = new Image.Plane[]{new Image.Plane() {
                    @Override
                    public int getRowStride() {
                        // A single plane with zero strides carries the whole JPEG, as in a
                        // JPEG-format image.
                        return 0;
                    }

                    @Override
                    public int getPixelStride() {
                        return 0;
                    }

                    @Override
                    public ByteBuffer getBuffer() {
                        return data;
                    }
                }};
            }
            return planes;
        }
    }
}
