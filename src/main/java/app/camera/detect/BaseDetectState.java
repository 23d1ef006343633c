package app.camera.detect;

import mvp.BaseController;
import mvp.BasePresenter;

/**
 * Base of the detection states; entering a state also posts its {@link #run()} to the main thread.
 */
public abstract class BaseDetectState extends BasePresenter implements Runnable {

    public BaseDetectState(BasePresenter presenter) {
        super(presenter);
    }

    /**
     * The method is final, so every state's run is posted to the main thread exactly once each
     * time the state is entered.
     */
    @Override
    public final void enter() {
        super.enter();
        getDetectController().getMainHandler().post(this);
    }

    @Override
    public BaseController getController() {
        return getDetectController();
    }

    public DetectController getDetectController() {
        return (DetectController) super.getController();
    }

    @Override
    public void run() {
    }

    public BaseDetectState(DetectController detectController) {
        super(detectController);
    }

}
