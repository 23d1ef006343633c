/*
 * Main-handler task that hands the key frame from PreviewingState.onComplete to the listener's
 * onDetectBitmap.
 */
package app.camera.detect;

import android.graphics.Bitmap;

public class PreviewBitmapTask implements Runnable {

    public final PreviewingState presenter;
    public final Bitmap bitmap;

    public PreviewBitmapTask(PreviewingState presenter, Bitmap bitmap) {
        this.presenter = presenter;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        presenter.getDetectController().getListener().onDetectBitmap(bitmap);
    }
}
