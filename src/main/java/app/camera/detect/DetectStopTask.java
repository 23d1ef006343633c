package app.camera.detect;

/**
 * Posted on the main thread once the next action has been chosen; calls onDetectStop.
 */
public class DetectStopTask implements Runnable {

    public final PreviewingState presenter;

    public DetectStopTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
        presenter.getDetectController().getListener().onDetectStop();
    }
}
