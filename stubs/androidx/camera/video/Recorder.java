// Stand-in for androidx.camera.video.Recorder (CameraX, not served here). While a recording runs, each frame its
// VideoCapture gets is written to the output file as a JPEG (a motion-JPEG stream; no sound track). Start is sent
// when the file is open, Finalize (with the write error, if any) when Recording.stop() has closed it.
package androidx.camera.video;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.core.util.Consumer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

public final class Recorder {
    private Recording active;

    private Recorder() {
    }

    public PendingRecording prepareRecording(Context context, FileOutputOptions options) {
        return new PendingRecording(this, options);
    }

    /**
     * A second start replaces the active recording here, while CameraX throws
     * IllegalStateException if one is unfinished.
     */
    synchronized Recording start(FileOutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
        Recording recording = new Recording(this, executor, listener);
        try {
            recording.out = new FileOutputStream(options.file);
            active = recording;
            executor.execute(() -> listener.accept(new VideoRecordEvent.Start()));
        } catch (IOException e) {
            executor.execute(() -> listener.accept(new VideoRecordEvent.Finalize(e)));
        }
        return recording;
    }

    synchronized void onFrame(Bitmap frame) {
        if (active != null && active.error == null) {
            try {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, active.out);
            } catch (RuntimeException e) {
                active.error = e;
            }
        }
    }

    synchronized void stop(Recording recording) {
        if (active == recording) {
            active = null;
        }
        if (recording.out != null) {
            try {
                recording.out.close();
            } catch (IOException e) {
                recording.error = e;
            }
            Throwable error = recording.error;
            recording.out = null;
            recording.executor.execute(() -> recording.listener.accept(new VideoRecordEvent.Finalize(error)));
        }
    }

    public static final class Builder {
        /**
         * Every Builder setting is ignored here, unlike CameraX.
         */
        public Builder setQualitySelector(QualitySelector selector) {
            return this;
        }

        public Builder setAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetVideoEncodingBitRate(int bitRate) {
            return this;
        }

        public Recorder build() {
            return new Recorder();
        }
    }
}
