/*
 * Detection state that, once entered, hands its stored error code to the listener's onDetectResult
 * on the main handler.
 */
package app.camera.detect;

import mvp.BasePresenter;

public class CameraErrorState extends BaseDetectState {

    public int errorCode;

    public CameraErrorState(int errorCode, BasePresenter presenter) {
        super(presenter);
        this.errorCode = errorCode;
    }

    @Override
    public void run() {
        getDetectController().getListener().onDetectResult(errorCode);
    }

}
