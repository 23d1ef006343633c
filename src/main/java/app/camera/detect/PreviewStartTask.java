/*
 * Main-handler task posted when message 600 ends PreviewingState; it calls the listener's
 * onDetectFinish.
 */
package app.camera.detect;

public class PreviewStartTask implements Runnable {

    public final PreviewingState presenter;

    public PreviewStartTask(PreviewingState presenter) {
        this.presenter = presenter;
    }

    @Override
    public void run() {
            presenter.getDetectController().getListener().onDetectFinish();
    }

}
