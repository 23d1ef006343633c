// Stand-in for androidx.camera.core.Preview (CameraX, not served here): hands each camera frame to the view that shows it.
package androidx.camera.core;

import android.graphics.Bitmap;

import androidx.camera.core.resolutionselector.ResolutionSelector;

public final class Preview extends UseCase {
    public interface SurfaceProvider {
        void onFrame(Bitmap frame);
    }

    private volatile SurfaceProvider surfaceProvider;

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
    }

    @Override
    public void onFrame(Bitmap frame) {
        SurfaceProvider provider = surfaceProvider;
        if (provider != null) {
            provider.onFrame(frame);
        }
    }

    public static final class Builder {
        /**
         * This is ignored here, while CameraX uses it to choose the preview size.
         */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector selector) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            return this;
        }

        public Preview build() {
            return new Preview();
        }
    }
}
