// Stand-in for androidx.camera.video.VideoRecordEvent (CameraX, not served here): the events a recording sends.
package androidx.camera.video;

public abstract class VideoRecordEvent {
    public static final class Start extends VideoRecordEvent {
    }

    public static final class Finalize extends VideoRecordEvent {
        private final Throwable error;

        Finalize(Throwable error) {
            this.error = error;
        }

        public boolean hasError() {
            return error != null;
        }

        /**
         * This returns the cause, while CameraX returns an int code here.
         */
        public Throwable getError() {
            return error;
        }
    }
}
