package com.example.authlibrary.liveness.view_controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.TextView;

import com.example.authlibrary.R;

import java.util.ArrayList;

import app.camera.CameraPreviewHandler;
import app.liveness.LivenessSuccessListener;
import evaluation.EvaluationResult;
import listener.VerificationListener;
import liveness.Base64Payload;
import liveness.FacePositions;
import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;
import liveness.StepHints;
import util.FrameRecycler;
import verification.VerificationController;
import verification.VerificationControllerFactory;

/**
 * Liveness screen: front camera preview, the hint for the action asked, and the verification
 * controller fed with the preview frames. Subclasses get the outcome through onDetectionSuccess,
 * onDetectionFailed, onInitializeFailed and onPermissionDenied.
 */
public class LivenessDetectionMainActivity extends Activity implements VerificationListener, LivenessSuccessListener {
    /**
     * Matched in onRequestPermissionsResult, where results for other requests are ignored.
     */
    public static final int REQUEST_CAMERA = 1;

    public VerificationControllerFactory.ControllerType controllerType = VerificationControllerFactory.ControllerType.WITHOUT_PRESTART;
    public Handler handler = new Handler(Looper.getMainLooper());
    public VerificationController controller;
    public CameraPreviewHandler cameraHandler;
    public TextView hintView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The read-aloud step hands on the orientation it saw.
        int orientation = getIntent().getIntExtra("ORIENTATION_TYPE_NAME", -1);
        // -1 means no orientation was passed; the screen keeps its default.
        if (orientation != -1) {
            setRequestedOrientation(orientation);
        }
        setContentView(R.layout.activity_liveness_detection);
        hintView = findViewById(R.id.tv_hint);
        cameraHandler = new CameraPreviewHandler(new CameraPreviewHandler.DetectionCallback() {
            @Override
            public void onPreviewFrame(byte[] data, CameraPreviewHandler.PreviewCamera camera, int cameraOrientation) {
                // Frames that arrive before the controller exists, or after it is released, go
                // back to FrameRecycler.
                if (controller != null) {
                    controller.onPreviewFrame(data, camera, cameraOrientation);
                } else {
                    FrameRecycler.recycle(data);
                }
            }
        });
        ((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(cameraHandler);
        // With the permission already granted detection starts at once; otherwise it starts from
        // the permission result.
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startDetection();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // An empty result, from an interrupted request, counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startDetection();
        } else {
            onPermissionDenied();
        }
    }

    public void startDetection() {
        try {
            // If the camera fails to open, onInitializeFailed is called and no controller is made.
            cameraHandler.open(this);
        } catch (RuntimeException e) {
            onInitializeFailed(e);
            return;
        }
        // Made only once the camera is open; cameraHandler.orientation is read after open.
        controller = VerificationControllerFactory.createController(controllerType, this,
                new ImageProcessParameter(true, 1.0F, 0.0F, cameraHandler.orientation),
                new LivenessDetectorConfig(), this, handler);
    }

    /**
     * The session's package; called off the UI thread.
     */
    public Base64Payload getLivenessPayload() {
        // Null before the controller is made and after onDestroy.
        return controller == null ? null : controller.getResult();
    }

    public void onDetectionSuccess(FacePositions facePositions) {
    }

    public void handleDetectionResult(Base64Payload base64Payload, FacePositions facePositions) {
        // The camera closes before the controller moves to its next state.
        cameraHandler.close();
        if (controller != null) {
            controller.advanceState();
        }
    }

    /**
     * Overrides that skip super leave the camera open.
     */
    public void onDetectionFailed(int code, Base64Payload base64Payload) {
        cameraHandler.close();
    }

    public void onInitializeFailed(Throwable e) {
        cameraHandler.close();
    }

    public void onPermissionDenied() {
    }

    public void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setMessage(R.string.cytalin_camera_permission_denied)
                .setCancelable(false)
                .setPositiveButton(R.string.cytalin_camera_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog's only button reports the denial as an initialization
                        // failure.
                        onInitializeFailed(new SecurityException(getString(R.string.cytalin_camera_permission_denied)));
                    }
                })
                .show();
    }

    public void showHint(int actionType) {
        // An id of 0 means there is no string of that name, and the hint stays unchanged.
        int id = getResources().getIdentifier(StepHints.stepHintFor(actionType), "string", getPackageName());
        if (id != 0) {
            hintView.setText(id);
        }
    }

    @Override
    public void onInitializeSuccess() {
        controller.advanceState();
    }

    @Override
    public void onInitializeFail(Exception e) {
        onInitializeFailed(e);
    }

    @Override
    public void onResult(Base64Payload payload, FacePositions facePositions) {
        // The payload is not passed on here; it can be read through getLivenessPayload.
        onDetectionSuccess(facePositions);
    }

    @Override
    public void onResult(FacePositions facePositions) {
        onDetectionSuccess(facePositions);
    }

    @Override
    public void onDetectionData(int actionType, int lastResult, int sessionState, int remainMs,
                                FacePositions facePositions, ArrayList errorCodes) {
        showHint(actionType);
    }

    @Override
    public void onFrameInfo(int oldActionType, int oldResult, int newActionType, int index, FacePositions facePositions) {
        showHint(newActionType);
    }

    @Override
    public void onFailure(int failCode, Base64Payload payload) {
        onDetectionFailed(failCode, payload);
    }

    @Override
    public void onEvaluation(EvaluationResult result, int sessionState, FacePositions facePositions, ArrayList errorCodes) {
        showHint(result.actionType);
    }

    @Override
    public void onPrestartSuccess(Base64Payload payload, FacePositions facePositions) {
        controller.startDetectionIfReady();
    }

    @Override
    public void onDestroy() {
        // The camera closes before the controller is released; clearing controller makes later
        // frames go to the recycler.
        cameraHandler.close();
        if (controller != null) {
            controller.release();
            controller = null;
        }
        super.onDestroy();
    }
}
