package app.camera.detect;

/**
 * Posted on the main thread when a retry is requested; calls onDetectStart.
 */
public class DetectStartTask implements Runnable {

    public final PreviewingState presenter;

    public DetectStartTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.getDetectController().getListener().onDetectStart();
    }

}
