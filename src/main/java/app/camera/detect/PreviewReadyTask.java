/*
 * Main-handler task posted by PreviewingState.onNextStage; it calls the listener's onDetectStop.
 */
package app.camera.detect;

public class PreviewReadyTask implements Runnable {

    public final PreviewingState presenter;

    public PreviewReadyTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.getDetectController().getListener().onDetectStop();
    }
}
