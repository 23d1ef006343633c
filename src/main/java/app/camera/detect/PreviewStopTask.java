/*
 * Main-handler task posted by PreviewingState.onRetry; it calls the listener's onDetectStart.
 */
package app.camera.detect;

public class PreviewStopTask implements Runnable {

    public final PreviewingState presenter;

    public PreviewStopTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.getDetectController().getListener().onDetectStart();
    }

}
