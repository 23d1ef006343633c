/*
 * Contract a verification controller offers on top of preview-frame delivery: querying and
 * advancing its state, setting the region of interest, fetching the result and releasing.
 */
package verification;

import app.camera.CameraPreviewHandler;
import liveness.Base64Payload;

public interface VerificationController extends CameraPreviewHandler.DetectionCallback {

  public void startDetectionIfReady();

  public int getState();

  public Base64Payload getResult();

  public void release();

  public boolean setRoi(final float left, final float top, final float right, final float bottom);

  void advanceState();
}
