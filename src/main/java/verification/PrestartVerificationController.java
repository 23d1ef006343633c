/*
 * Runs verification in two phases driven by camera preview frames: a prestart check, then liveness
 * detection. The constructor starts a thread that initializes a PrestartDetector and then a
 * SessionConfig, and posts onInitializeSuccess or onInitializeFail to the handler. advanceState
 * moves from idle (0) to prestarting (1), where frames go to the prestart detector. Once
 * onPrestartSuccess sets prestartPassed, startDetectionIfReady advances to 2, which releases the
 * prestart detector and sends frames to liveness detection. A further advance finishes at 3.
 */
package verification;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;

import app.camera.CameraPreviewHandler;
import app.liveness.LivenessListener;
import app.liveness.LivenessSuccessListener;
import app.liveness.SessionConfig;
import evaluation.EvaluationResult;
import java.util.ArrayList;
import junit.framework.Assert;
import listener.VerificationListener;
import liveness.Base64Payload;
import liveness.FacePositions;
import liveness.FrameData;
import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;
import prestart.PrestartDetector;
import prestart.PrestartListener;
import util.FrameRecycler;
import util.Logger;

/**
 * Controller driven by CameraPreviewHandler.
 */
public class PrestartVerificationController implements
        CameraPreviewHandler.DetectionCallback,
        VerificationController,
        LivenessSuccessListener,
        LivenessListener,
        PrestartListener {
  private static final String TAG = "PrestartVerificationController";

  private Activity activity;
  private Handler handler;
  private VerificationListener callback;
  private SessionConfig livenessDetector;
  /**
   * Exists from initialization until the move to state 2, when advanceState releases it and sets
   * it to null.
   */
  private PrestartDetector prestartDetector;

  // region of interest
  private float roiLeft = -1;
  /**
   * The edges default to -1 until setRoi runs. The prestart detector receives them as edges, while
   * liveness detection receives an origin and a size.
   */
  private float roiTop = -1;
  private float roiRight = -1;
  private float roiBottom = -1;

  // 0: idle, 1: prestarting, 2: started, 3: finished
  private int state = 0;
  /**
   * Set only by onPrestartSuccess and never reset. startDetectionIfReady needs it, together with
   * state 1, to advance.
   */
  private boolean prestartPassed = false;
  /**
   * Frames 1 to 9 that pass the config check are recycled unprocessed, in every state.
   */
  private int frameCount = 0; // parameter for check if the frame;
  // need drop.
  public static boolean needsRotationFix;
  /**
   * Static and public, so shared by all instances. It is read only when the rotation is first
   * computed, together with needsRotationFix, and is subtracted from the rotation on one exact
   * Android release string.
   */
  public static int rotationOffset;
  /**
   * -1 means not yet computed. The first frame that has a verify config computes and stores the
   * rotation, and later frames reuse it even if the display rotates.
   */
  private int cachedRotation = -1;

  /**
   * Create and initialize the VerificationController.
   *
   * @param callback Listener for result.
   * @param imageProcessParameter Config for image processing.
   * @param livenessDetectorConfig Config for liveness detector.
   * @param activity Activity the controller works in.
   * @param handler Handler on which listener callbacks are posted.
   */

  public PrestartVerificationController(VerificationListener callback,
                                        final ImageProcessParameter imageProcessParameter,
                                        final LivenessDetectorConfig livenessDetectorConfig,
                                        Activity activity,
                                        Handler handler) {
    Assert.assertNotNull(callback);
    Assert.assertNotNull(activity);
    Assert.assertNotNull(handler);

    this.activity = activity;
    this.handler = handler;
    this.callback = callback;


    // now使用异步的方法进行初始化
    Thread initThread = new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          // step1: 初始化预检测器
          prestartDetector = new PrestartDetector();
          LivenessDetectorConfig prestartConfig = new LivenessDetectorConfig();
          // Prestart uses its own config, built from preset 4 with timeoutMs set to
          // Integer.MAX_VALUE and independent of the livenessDetectorConfig passed in.
          prestartConfig.applyPreset(4);
          prestartConfig.timeoutMs = Integer.MAX_VALUE;
          prestartDetector.initialize(PrestartVerificationController.this.activity,
              PrestartVerificationController.this.handler, PrestartVerificationController
              .this, imageProcessParameter, prestartConfig);

          // step2: 初始化活体检测器
          livenessDetector = new SessionConfig();
          livenessDetector.init(PrestartVerificationController.this.activity,
              PrestartVerificationController.this.handler, PrestartVerificationController
              .this, imageProcessParameter, livenessDetectorConfig);

        } catch (final Exception e) {
          Logger.e(TAG, "无法初始化LivenessDetector...", e);
          // The constructor's handler: release() may have cleared the field before this thread ends.
          handler.post(new Runnable() {
            @Override
            public void run() {
              try {
                PrestartVerificationController.this.callback.onInitializeFail(e);
              } catch (Exception e1) {
                Logger.e(TAG, "onInitializeFail函数出错，请检查您的事件处理代码", e1);
              }
            }
          });
          // Returning here keeps a failed initialization from also posting onInitializeSuccess.
          return;
        }
        handler.post(new Runnable() {
          @Override
          public void run() {
            try {
              PrestartVerificationController.this.callback.onInitializeSuccess();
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
    // Advances from prestarting to started only after the prestart detector has reported success;
    // otherwise nothing changes.
    if (state == 1 && prestartPassed) {
      advanceState();
    }
  }

  @Override
  public int getState() {
    return state;
  }

  @Override
  public void onPreviewFrame(byte[] data, CameraPreviewHandler.PreviewCamera camera, int cameraOrientation) {
    if (FrameData.verifyConfig == null) {
      FrameRecycler.recycle(data);
      return;
    }

    // Runs once. The loop stops at the front camera, or else leaves the info of the last camera
    // enumerated.
    if (cachedRotation == -1) {
      Camera.CameraInfo defaultCameraInfo = new Camera.CameraInfo();
      int numCams = Camera.getNumberOfCameras();
      for (int i = 0; i < numCams; i++) {
        Camera.getCameraInfo(i, defaultCameraInfo);
        if (defaultCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
          break;
        }
      }
      int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
      int degrees = 0;
      switch (displayRotation) {
        case Surface.ROTATION_0:
          degrees = 0;
          break;
        case Surface.ROTATION_90:
          degrees = 90;
          break;
        case Surface.ROTATION_180:
          degrees = 180;
          break;
        case Surface.ROTATION_270:
          degrees = 270;
          break;
        default:
          degrees = 0;
      }

      int result;
      // The front camera, or a sole camera, negates the sum: orientation 270 with display 90 gives
      // (270+90)%360 = 0, then (360-0)%360 = 0, while orientation 270 with display 0 gives 90. A
      // back camera subtracts instead: orientation 90 with display 90 gives 0.
      if ((defaultCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) || numCams == 1) {
        result = (defaultCameraInfo.orientation + degrees) % 360;
        result = (360 - result) % 360;
      } else { // back-facing
        result = (defaultCameraInfo.orientation - degrees + 360) % 360;
      }
      // Overwrites the method parameter, so the orientation passed in by the caller is not used.
      cameraOrientation = result;

      try {
        cachedRotation = cameraOrientation;
        if (FrameData.verifyConfig != null) {
          FrameData.verifyConfig.setRotation(cachedRotation);
          // Applied after the plain rotation, replacing it only when the release string matches
          // and the static flag is set.
          if (Build.VERSION.RELEASE.equals("8.1.0") && needsRotationFix) {
            FrameData.verifyConfig.setRotation(cachedRotation - rotationOffset);
          }
        }
      } catch (Exception e) {
      }
      Logger.i(TAG, "Camera Rotation: " + cachedRotation
          + " & info.facing: " + defaultCameraInfo.facing);
    }


    // drop the first frames
    frameCount++;
    // Dropped frames still go through the one-time rotation setup above, since that setup comes
    // before this check.
    if (frameCount < 10) {
      Logger.i(TAG, "onPreviewFrame, drop frame id: " + frameCount);
      FrameRecycler.recycle(data);
      return;
    }

    Logger.i(TAG, "[BEGIN] onPreviewFrame, frame id: " + frameCount);

    boolean isImageProcessed = false;
    Camera.Size size = camera.getParameters().getPreviewSize();
    // State 1 feeds the prestart detector and state 2 the liveness detector; idle (0) and finished
    // (3) only recycle the frame.
    switch (state) {
      case 1:
        try {
          Logger.i(TAG, "mPrestartValidator.doDetection...");
          // Prestart takes the raw edges, unlike setFaceRect below, which takes origin and size:
          // right 400 minus left 100 gives width 300.
          prestartDetector.setRoi(roiLeft, roiTop, roiRight, roiBottom);
          isImageProcessed = prestartDetector.detect(data, size.width, size.height);
        } catch (Exception e) {
          Logger.e(TAG, "[预检模块] 无法处理当前帧...", e);
        }
        break;
      case 2:
        try {
          Logger.i(TAG, "mLivenessDetector.doDetection...");
          livenessDetector.setFaceRect(roiLeft, roiTop, roiRight - roiLeft, roiBottom - roiTop);
          isImageProcessed = livenessDetector.doDetection(data, size.width, size.height);
        } catch (Exception e) {
          Logger.e(TAG, "[活体检测] 无法处理当前帧...", e);
        }
      case 0:
      case 3:
      default:
        break;
    }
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
      // releaseDetectors logs its own failures, so this catch only covers the field assignments.
      releaseDetectors();
      livenessDetector = null;
      prestartDetector = null;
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
    // Always returns true. The values are not checked and apply to the next frame in state 1 or 2.
    return true;
  }

  @Override
  public void advanceState() {
    switch (state) {
      case 0:
        state = 1;
        break;
      case 1:
        // The state changes before the release, so a release failure is logged while the state has
        // already become 2. The prestart detector is then no longer fed frames.
        state = 2;
        try {
          // prestart 模块终止
          prestartDetector.release();
          prestartDetector = null;
        } catch (Exception e) {
          Logger.e(TAG, "无法销毁预检测对象...", e);
        }
        break;
      case 2:
        state = 3;
        break;
      default:
        break;
    }
  }

  @Override
  public void onLivenessResult(Base64Payload payload, FacePositions facePositions) {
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
    callback.onDetectionData(actionType, lastResult, sessionState, remainMs, facePositions,
        errorCodes);
  }

  @Override
  public void onActionChanged(int oldActionType, int oldResult, int newActionType, int index, FacePositions facePositions) {
    callback.onFrameInfo(oldActionType, oldResult, newActionType, index, facePositions);
  }

  @Override
  public void forwardEvaluation(EvaluationResult result, int sessionState,
                                FacePositions facePositions, ArrayList errorCodes) {
    // Relays evaluation results unchanged to the callback's onEvaluation.
    callback.onEvaluation(result, sessionState, facePositions,
        errorCodes);
  }

  @Override
  public void onStatusChanged(int failCode, Base64Payload payload) {
    callback.onFailure(failCode, payload);
  }

  @Override
  public void onPrestartSuccess(Base64Payload payload,
                                FacePositions facePositions) {
    Logger.i(TAG, "[BEGIN] onPrestartSuccess");
    // The flag is set before the callback, so a listener that calls startDetectionIfReady from
    // onPrestartSuccess sees it and advances.
    prestartPassed = true;
    callback.onPrestartSuccess(payload, facePositions);
    Logger.i(TAG, "[END] onPrestartSuccess");
  }

  @Override
  public void onPrestartFail(int failCode) {
    Logger.i(TAG, "[BEGIN] onPrestartFail");
    // A prestart failure carries no payload, so onFailure receives null.
    callback.onFailure(failCode, null);
    Logger.i(TAG, "[END] onPrestartFail");
  }

  private void releaseDetectors() {
    // Each detector is torn down in its own try, so a failure in one still lets the other be
    // released. Both fields are nulled regardless.
    try {
      if (prestartDetector != null) {
        prestartDetector.release();
      }
    } catch (Exception e) {
      Logger.e(TAG, "无法销毁预检测对象...", e);
    }

    try {
      if (livenessDetector != null) {
        livenessDetector.uninit();
      }
    } catch (Exception e) {
      Logger.e(TAG, "无法销毁活体检测对象...", e);
    }

    prestartDetector = null;
    livenessDetector = null;
  }
}
