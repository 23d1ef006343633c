// Stand-in for androidx.camera.video.Recording (CameraX, not served here): a running recording.
package androidx.camera.video;

import androidx.core.util.Consumer;

import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class Recording {
    private final Recorder recorder;
    final Executor executor;
    final Consumer<VideoRecordEvent> listener;
    OutputStream out;
    Throwable error;

    Recording(Recorder recorder, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.recorder = recorder;
        this.executor = executor;
        this.listener = listener;
    }

    public void stop() {
        recorder.stop(this);
    }
}
