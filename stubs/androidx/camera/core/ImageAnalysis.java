// Stand-in for androidx.camera.core.ImageAnalysis (CameraX, not served here): turns each camera frame into a
// YUV_420_888 image of the asked-for size and hands it to the analyzer on its executor, one at a time (a frame that
// comes while the analyzer still holds the last one is dropped, as with STRATEGY_KEEP_ONLY_LATEST).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.util.Size;

import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private final Size targetSize;
    private volatile Executor executor;
    private volatile Analyzer analyzer;
    private final AtomicBoolean busy = new AtomicBoolean();

    private ImageAnalysis(Size targetSize) {
        this.targetSize = targetSize;
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
    }

    public void clearAnalyzer() {
        analyzer = null;
    }

    @Override
    public void onFrame(Bitmap frame) {
        Analyzer a = analyzer;
        Executor e = executor;
        if (a == null || e == null || !busy.compareAndSet(false, true)) {
            return;
        }
        if (targetSize != null) {
            // This scales to exactly the asked size, where CameraX picks the nearest size the
            // camera supports.
            frame = Bitmap.createScaledBitmap(frame, targetSize.getWidth(), targetSize.getHeight(), true);
        }
        YuvImage image = new YuvImage(frame);
        ImageProxy proxy = new ImageProxy() {
            @Override
            public Image getImage() {
                return image;
            }

            @Override
            public void close() {
                busy.set(false);
            }
        };
        try {
            e.execute(() -> a.analyze(proxy));
        } catch (RejectedExecutionException stopped) {
            busy.set(false);
        }
    }

    /** A YUV_420_888 image made from an ARGB frame (BT.601), chroma planes subsampled 2x2 with pixel stride 1. */
    static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        YuvImage(Bitmap frame) {
            width = frame.getWidth() & ~1;
            height = frame.getHeight() & ~1;
            int[] argb = new int[width * height];
            frame.getPixels(argb, 0, width, 0, 0, width, height);
            byte[] y = new byte[width * height];
            byte[] u = new byte[width * height / 4];
            byte[] v = new byte[width * height / 4];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int c = argb[row * width + col];
                    int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                    y[row * width + col] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                    if ((row & 1) == 0 && (col & 1) == 0) {
                        int i = (row / 2) * (width / 2) + col / 2;
                        u[i] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                        v[i] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    }
                }
            }
            planes = new Plane[]{plane(y, width), plane(u, width / 2), plane(v, width / 2)};
        }

        private static Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data);
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            // This is always 0, unlike the time stamp of a real camera frame.
            return 0;
        }

        public int getTransform() {
            return 0;
        }

        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    public static final class Builder {
        private Size targetSize;

        public Builder setTargetResolution(Size size) {
            targetSize = size;
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector selector) {
            if (selector.resolutionStrategy != null) {
                targetSize = selector.resolutionStrategy.boundSize;
            }
            return this;
        }

        /**
         * The rotation is ignored here, unlike CameraX, which applies it to the frames' rotation.
         */
        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        /**
         * The format is ignored, so frames are always YUV_420_888, where CameraX gives RGBA_8888
         * when asked for it.
         */
        public Builder setOutputImageFormat(int format) {
            return this;
        }

        public ImageAnalysis build() {
            return new ImageAnalysis(targetSize);
        }
    }
}
