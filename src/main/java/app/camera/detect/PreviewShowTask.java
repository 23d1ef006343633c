/*
 * Main-handler task posted by PreviewingState.onGiveUp; it calls the listener's onDetectReady.
 */
package app.camera.detect;

public class PreviewShowTask implements Runnable {

    public final PreviewingState presenter;

    public PreviewShowTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.getDetectController().getListener().onDetectReady();
    }

}
