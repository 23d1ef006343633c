// Stand-in for androidx.camera.video.Quality (CameraX, not served here): a recording quality.
package androidx.camera.video;

public final class Quality {
    public static final Quality SD = new Quality();

    private Quality() {
    }
}
