// Stand-in for androidx.camera.video.VideoCapture (CameraX, not served here): the use case that feeds camera
// frames to its video output (a Recorder).
package androidx.camera.video;

import android.graphics.Bitmap;

import androidx.camera.core.UseCase;

public final class VideoCapture<T> extends UseCase {
    private final T output;

    private VideoCapture(T output) {
        this.output = output;
    }

    public static <T> VideoCapture<T> withOutput(T output) {
        return new VideoCapture<>(output);
    }

    public T getOutput() {
        return output;
    }

    /**
     * Empty here, while CameraX applies the rotation.
     */
    public void setTargetRotation(int rotation) {
    }

    @Override
    public void onFrame(Bitmap frame) {
        if (output instanceof Recorder) {
            ((Recorder) output).onFrame(frame);
        }
    }
}
