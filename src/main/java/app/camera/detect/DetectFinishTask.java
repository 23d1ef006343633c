package app.camera.detect;

/**
 * Posted on the main thread when the 15.5 s detection time runs out; calls onDetectFinish.
 */
public class DetectFinishTask implements Runnable {

    public final PreviewingState presenter;

    public DetectFinishTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
            presenter.getDetectController().getListener().onDetectFinish();
    }

}
