/*
 * First state of each detection run; start moves straight on to CameraPreviewState, which opens
 * the camera.
 */
package app.camera.detect;

public class CameraOpenState extends BaseDetectState {

    public CameraOpenState(DetectController detectController) {
        super(detectController);
    }

    @Override
    public void start() {
        getDetectController().transitionTo(new CameraPreviewState(this));
    }

}
