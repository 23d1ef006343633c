// Stand-in for androidx.camera.core.ImageProxy (CameraX, not served here): one camera frame handed to an analyzer.
package androidx.camera.core;

import android.media.Image;

public interface ImageProxy {
    Image getImage();

    void close();
}
