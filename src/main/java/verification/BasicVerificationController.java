/*
 * Drives liveness detection from camera preview frames, with no prestart phase. The constructor
 * starts a background thread that builds and initializes a SessionConfig, then posts
 * onInitializeSuccess or onInitializeFail to the handler. Once advanceState has moved the state to
 * 1, each preview frame after the first nine is passed to the detector along with the stored
 * region of interest. Detector events come back through the listener overrides and are relayed to
 * the VerificationListener. release uninitializes the detector and drops all references.
 */
package verification;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;

import app.camera.CameraPreviewHandler;
import app.liveness.LivenessListener;
import app.liveness.LivenessSuccessListener;
import app.liveness.SessionConfig;
import java.util.ArrayList;
import junit.framework.Assert;
import listener.VerificationListener;
import liveness.Base64Payload;
import liveness.FacePositions;
import liveness.FrameData;
import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;
import util.FrameRecycler;
import util.Logger;

public class BasicVerificationController implements
        CameraPreviewHandler.DetectionCallback,
        VerificationController,
        LivenessSuccessListener,
        LivenessListener {
  private static final String TAG = "BasicVerificationController";

  private Activity activity;
  private Handler handler;
  private VerificationListener callback;
  /**
   * Created on the init thread, so it stays null until that thread reaches it. A frame processed
   * in state 1 before then fails inside the try and is only logged.
   */
  private SessionConfig livenessDetector;

  // region of interest
  private float roiLeft = -1;
  /**
   * The edges stay -1 until setRoi runs, so with the defaults onPreviewFrame builds the rect (-1,
   * -1, 0, 0).
   */
  private float roiTop = -1;
  private float roiRight = -1;
  private float roiBottom = -1;

  // 0: idle, 1: started, 2: finished
  private int state = 0;
  private boolean prestartPassed = false;
  /**
   * Counts every frame that gets past the verify-config check, in any state, including while idle.
   */
  private int frameCount = 0; // parameter for check if the frame;
  // need drop.
  private int cameraOrientation = -1;

  /**
   * @param callback Listener for result.
   * @param imageProcessParameter Config for image processing.
   * @param livenessDetectorConfig Config for liveness detector.
   * @param activity Activity the controller works in.
   * @param handler Handler on which listener callbacks are posted.
   */
  public BasicVerificationController(final VerificationListener callback,
                                     final ImageProcessParameter imageProcessParameter,
                                     final LivenessDetectorConfig livenessDetectorConfig,
                                     final Activity activity,
                                     final Handler handler) {
    // A null callback, activity or handler throws AssertionFailedError before any thread starts.
    Assert.assertNotNull(callback);
    Assert.assertNotNull(activity);
    Assert.assertNotNull(handler);

    this.activity = activity;
    this.handler = handler;
    this.callback = callback;
    // Taken once from the processing parameters and re-applied to FrameData.verifyConfig on every
    // frame. The orientation argument that onPreviewFrame receives is not used.
    this.cameraOrientation = imageProcessParameter.getPreRotationDegree();

    // now使用异步的方法进行初始化
    Thread initThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // Does nothing in this class, so detection begins only through advanceState.
          startDetectionIfReady();
          // 只初始化活体
          livenessDetector = new SessionConfig();
          Logger.d(TAG,"imageProcessParameter preRotation is "+
              imageProcessParameter.getPreRotationDegree());
          livenessDetector.init(BasicVerificationController.this.activity,
              BasicVerificationController.this.handler,
              BasicVerificationController.this,
              imageProcessParameter,
              livenessDetectorConfig);
        } catch (final Exception e) {
          Logger.e(TAG, "无法初始化LivenessDetector...", e);
          // The constructor's handler: release() may have cleared the field before this thread ends.
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                BasicVerificationController.this.callback.onInitializeFail(e);
              } catch (Exception e1) {
                Logger.e(TAG, "onInitializeFail函数出错，请检查您的事件处理代码", e1);
              }
            }
          });
          // Returning here keeps a failed initialization from also posting onInitializeSuccess.
          return;
        }
        // The success callback runs on the handler's thread, not the init thread. Exceptions
        // thrown by the listener are logged so they cannot escape the Runnable.
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              BasicVerificationController.this.callback.onInitializeSuccess();
            } catch (Exception e1) {
              Logger.e(TAG, "onInitializeSucc函数出错，请检查您的事件处理代码", e1);
            }
          }
        });
      }
    });
    initThread.setName("InitControllerThread");
    initThread.start();
  }

  @Override
  public void startDetectionIfReady() {

  }

  @Override
  public int getState() {
    return state;
  }

  @Override
  public void onPreviewFrame(byte[] data, CameraPreviewHandler.PreviewCamera camera, int cameraOrientation) {

    // This return comes before the frame counter, so frames without a config do not count toward
    // the nine dropped ones.
    if (FrameData.verifyConfig == null) {
      Logger.d(TAG, "FrameData.sImageConfigForVerify == null");
      FrameRecycler.recycle(data);
      return;
    } else {
      Logger.d(TAG, "mCameraOrientation is " + this.cameraOrientation);
      Logger.d(TAG, "FrameData.sImageConfigForVerify"
          + FrameData.verifyConfig.getRotation());
    }
    try {
      //set rotation
      if (FrameData.verifyConfig != null) {
        FrameData.verifyConfig.setRotation(this.cameraOrientation);
      }
    } catch (Exception e) {

    }

    // drop the first frames
    frameCount++;
    // The counter is incremented first, so frames 1 to 9 are recycled and frame 10 is the first to
    // reach the state switch.
    if (frameCount < 10) {
      Logger.i(TAG, "onPreviewFrame, drop frame id: " + frameCount);
      FrameRecycler.recycle(data);
      return;
    }

    Logger.i(TAG, "[BEGIN] onPreviewFrame, frame id: " + frameCount);
    boolean isImageProcessed = false;
    Camera.Size size = camera.getParameters().getPreviewSize();
    // Only state 1 runs detection; in idle (0) and finished (2) the frame is only recycled.
    switch (state) {
      case 1:
        try {
          Logger.i(TAG, "mLivenessDetector.doDetection...");
          // The detector takes an origin plus a size, so the edges are converted: left 100, top
          // 50, right 400, bottom 450 becomes (100, 50, 300, 400).
          livenessDetector.setFaceRect(roiLeft, roiTop, roiRight - roiLeft, roiBottom - roiTop);
          isImageProcessed = livenessDetector.doDetection(data, size.width, size.height);
        } catch (Exception e) {
          Logger.e(TAG, "[活体检测] 无法处理当前帧...", e);
        }
      case 0:
      case 2:
      default:
        break;
    }
    // Every path through this method recycles the buffer, including the early returns.
    FrameRecycler.recycle(data);
    Logger.i(TAG, "[END] onPreviewFrame, 当前帧处理是否处理成功: " + isImageProcessed);
  }

  @Override
  public Base64Payload getResult() {
    // livenessDetector is null before the init thread creates it and after release, and this call
    // then throws NullPointerException.
    return livenessDetector.getDetectResult();
  }

  /**
   * Destroy the VerificationController
   */
  public void release() {
    try {
      releaseDetector();
      livenessDetector = null;
      activity = null;
      handler = null;
      callback = null;
    } catch (Exception e) {
      Logger.e(TAG, "无法销毁VerificationManager...", e);
    }
  }

  @Override
  public boolean setRoi(float left, float top, float right, float bottom) {
    roiLeft = left;
    roiTop = top;
    roiRight = right;
    roiBottom = bottom;
    return true;
  }

  @Override
  public void advanceState() {
    // Moves idle to started and started to finished; once finished, further calls leave the state
    // at 2.
    switch (state) {
      case 0:
        state = 1;
        break;
      case 1:
        state = 2;
        break;
      default:
        break;
    }
  }

  @Override
  public void onLivenessResult(Base64Payload payload, FacePositions facePositions) {
    // Relayed directly to the callback, with no post to the handler.
    callback.onResult(payload, facePositions);
  }

  @Override
  public void onResult(FacePositions facePositions) {
    // Forwarded only when the callback also implements LivenessSuccessListener; otherwise the
    // event is dropped.
    if (callback instanceof LivenessSuccessListener) {
      ((LivenessSuccessListener) callback).onResult(facePositions);
    }
  }

  @Override
  public void onFrameProcessed(int actionType, int lastResult, int sessionState, int remainMs,
                                   FacePositions facePositions,
                                   ArrayList errorCodes) {
    // Frame data from the detector arrives as onFrameProcessed and leaves as onDetectionData, with
    // the arguments in the same order.
    callback.onDetectionData(actionType, lastResult, sessionState, remainMs, facePositions,
        errorCodes);
  }

  @Override
  public void onActionChanged(int oldActionType, int oldResult, int newActionType, int index, FacePositions facePositions) {
    callback.onFrameInfo(oldActionType, oldResult, newActionType, index, facePositions);
  }

  @Override
  public void onStatusChanged(int failCode, Base64Payload payload) {
    // Status changes reach the callback as failures carrying the fail code and payload.
    callback.onFailure(failCode, payload);
  }

  private void releaseDetector() {
    // Exceptions from uninit are logged, not thrown. The field is cleared either way, so a second
    // call does nothing.
    try {
      if (livenessDetector != null) {
        livenessDetector.uninit();
      }
    } catch (Exception e) {
      Logger.e(TAG, "无法销毁活体检测对象...", e);
    }

    livenessDetector = null;
  }
}
