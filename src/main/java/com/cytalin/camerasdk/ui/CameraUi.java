package com.cytalin.camerasdk.ui;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytalin.camerasdk.R;
import com.cytalin.camerasdk.data.ChoiceSet;

import app.camera.CameraController;
import app.camera.CameraHolder;
import c5.PreferenceStore;
import i5.CameraUtil;
import i5.StorageUtil;

import java.io.File;

import util.Logger;

/**
 * The camera screen: the preview, the shutter with its countdown, the setting buttons, the
 * camera switch, and for a capture request the review of the picture (done, retake, cancel).
 * Pictures of a plain camera launch are saved here.
 */
public class CameraUi implements SurfaceHolder.Callback {
    private static final String TAG = "CameraUi";
    private static final String KEY_CAMERA_ID = "pref_camera_id_key";

    private final Activity activity;
    private final CameraController controller;
    private final CameraRootView root;
    private final SurfaceView preview;
    private final View focusIndicator;
    private final ImageView review;
    private final View reviewBar;
    private final View cancel;
    private final CountDownView countDown;
    private final ShutterButton shutter;
    private final LinearLayout settings;
    private final View switchCamera;
    private SurfaceHolder surfaceHolder;
    /**
     * Portrait (90) until setCameraDisplayOrientation is called; setPreviewRatio reads it.
     */
    private int displayOrientation = 90;
    private int maxZoom;
    private int zoomValue;

    public CameraUi(Activity activity, final CameraController controller, CameraRootView root) {
        this.activity = activity;
        this.controller = controller;
        this.root = root;
        // Attached to root so that the findViewById calls below find the inflated views.
        LayoutInflater.from(activity).inflate(R.layout.cytalin_camera_ui, root, true);
        preview = root.findViewById(R.id.cytalin_camera_preview);
        focusIndicator = root.findViewById(R.id.cytalin_camera_focus);
        review = root.findViewById(R.id.cytalin_camera_review);
        reviewBar = root.findViewById(R.id.cytalin_camera_review_bar);
        cancel = root.findViewById(R.id.cytalin_camera_cancel);
        countDown = root.findViewById(R.id.cytalin_camera_count_down);
        shutter = root.findViewById(R.id.cytalin_camera_shutter);
        settings = root.findViewById(R.id.cytalin_camera_settings);
        switchCamera = root.findViewById(R.id.cytalin_camera_switch);

        preview.getHolder().addCallback(this);
        preview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                // Size and rect are sent on every layout change, in the parent's coordinates.
                controller.onPreviewSizeChanged(r - l, b - t);
                controller.onPreviewRectChanged(new Rect(l, t, r, b));
            }
        });
        // Pinching the preview zooms, across the camera's zoom range for a doubled finger span.
        final ScaleGestureDetector zoom = new ScaleGestureDetector(activity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The scale factor is per gesture step: zoom 10, max 30 and scale 1.1 give 13.
                int target = Math.round(zoomValue + (detector.getScaleFactor() - 1) * maxZoom);
                // Clamped to 0..maxZoom; the value the controller returns is kept, since it may
                // differ from the one asked.
                zoomValue = controller.onZoomChanged(Math.max(0, Math.min(maxZoom, target)));
                return true;
            }
        });
        preview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // With no zoom range touches are not consumed.
                return maxZoom > 0 && zoom.onTouchEvent(event);
            }
        });
        countDown.setCountDownFinishedListener(controller);
        root.findViewById(R.id.cytalin_camera_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCaptureDone();
            }
        });
        root.findViewById(R.id.cytalin_camera_retake).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCaptureRetake();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.onCancel();
            }
        });
        switchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles to the next camera, wrapping round; with two cameras, camera 1 goes to 0.
                controller.onCameraSwitchRequested((controller.cameraId + 1) % CameraHolder.getInstance().getCameraInfos().length);
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        controller.onPreviewUIReady();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        controller.onPreviewSurfaceChanged(preview, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that getSurfaceHolder gives null once the surface is gone.
        surfaceHolder = null;
        controller.onSurfaceDestroyed();
    }

    /** Null until the preview surface exists. */
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    /** This UI previews on a SurfaceView (Features.useTexturePreview is false): no texture. */
    public SurfaceTexture getSurfaceTexture() {
        return null;
    }

    public View getPreviewView() {
        return preview;
    }

    public Point getPreviewSize() {
        return new Point(preview.getWidth(), preview.getHeight());
    }

    public View getAutoFocusTarget() {
        return focusIndicator;
    }

    public void startCountDown(int seconds, boolean playSound) {
        countDown.startCountDown(seconds, playSound);
    }

    public void cancelCountDown() {
        countDown.cancelCountDown();
    }

    public boolean isCountDownRunning() {
        return countDown.isCountingDown();
    }

    /** A picture is under review. */
    public boolean isShutterBusy() {
        // The review bar's visibility is the only record of the review state.
        return reviewBar.getVisibility() == View.VISIBLE;
    }

    public void setShutterEnabled(boolean enabled) {
        shutter.setEnabled(enabled);
    }

    /** The preview is dimmed from the shot (false) until its picture arrives (true). */
    public void setPictureInProgress(boolean pictureArrived) {
        preview.setAlpha(pictureArrived ? 1f : 0.5f);
    }

    /** The shutter sound of a plain camera launch. */
    public void showCaptureUi() {
        root.playSoundEffect(SoundEffectConstants.CLICK);
    }

    public void setCameraDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /** Sizes the preview to the camera's ratio (long side over short) across the screen's width. */
    public void setPreviewRatio(float ratio) {
        // Before the first layout root is 0 wide, so the display's width stands in.
        int width = root.getWidth() > 0 ? root.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams lp = preview.getLayoutParams();
        lp.width = width;
        // Width 1080 at ratio 4/3 gives 1440 high when the display is rotated 90 or 270, and 810
        // otherwise.
        lp.height = Math.round(displayOrientation % 180 == 90 ? width * ratio : width / ratio);
        preview.setLayoutParams(lp);
    }

    /** Simple mode shows no setting buttons. */
    public void setSimpleMode(boolean simpleMode, boolean simpleHasSetFlash) {
        settings.setVisibility(simpleMode ? View.GONE : View.VISIBLE);
    }

    /**
     * One button a setting, stepping through its values; the switch when there are cameras to
     * switch to; pinch zoom when the camera zooms.
     */
    public void setupUi(ChoiceSet choices, PreferenceStore preferenceStore, Camera.Parameters parameters, final CameraController controller) {
        // A maxZoom of 0 turns pinch handling off.
        maxZoom = parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
        zoomValue = parameters.getZoom();
        // The buttons are rebuilt on every call so that old ones do not stack up.
        settings.removeAllViews();
        for (final ChoiceSet.Choice choice : choices.choices) {
            // The camera id gets the switch button rather than a setting button, shown only when
            // there is more than one camera to choose.
            if (KEY_CAMERA_ID.equals(choice.key)) {
                switchCamera.setVisibility(choice.values.length > 1 ? View.VISIBLE : View.GONE);
                continue;
            }
            final Button button = new Button(activity);
            button.setText(choice.title + " " + choice.getValue());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // next stores the new value before the controller is told, so the controller
                    // reads the new value.
                    button.setText(choice.title + " " + choice.next());
                    controller.onSharedPreferenceChanged();
                }
            });
            settings.addView(button);
        }
    }

    /** The cancel button is there for a capture request. */
    public void prepareIntentViews() {
        cancel.setVisibility(controller.isImageCaptureIntent() ? View.VISIBLE : View.GONE);
    }

    public void onFirstTimeSetup() {
        // Until this runs the shutter has no listener, so presses and clicks do nothing.
        shutter.setOnShutterButtonListener(controller);
    }

    /** A review left from before the pause is dropped: the preview runs again. */
    public void onSecondTimeSetup(Camera.Parameters parameters) {
        resetForRetake();
    }

    public void onResumeTasksDone() {
        shutter.setVisibility(View.VISIBLE);
    }

    public void resumeUi() {
        settings.setVisibility(View.VISIBLE);
    }

    public void pauseUi() {
        cancelCountDown();
    }

    public void hideUi() {
        shutter.setVisibility(View.INVISIBLE);
        settings.setVisibility(View.INVISIBLE);
    }

    public void onPauseComplete() {
        // Lets go of the reviewed bitmap while paused.
        review.setImageBitmap(null);
    }

    /** Before a camera switch: no countdown, no review, no shutter until the switch is done. */
    public void resetUiState() {
        // The countdown is cancelled first, so its shot cannot fire during the switch.
        cancelCountDown();
        resetForRetake();
        shutter.setVisibility(View.INVISIBLE);
    }

    public void resetForRetake() {
        review.setVisibility(View.GONE);
        reviewBar.setVisibility(View.GONE);
        shutter.setVisibility(View.VISIBLE);
    }

    /** Shows the picture of a capture request for done or retake. */
    public void returnImage(byte[] jpeg, int orientation, boolean frontFacing) {
        // The shutter is hidden, so no second shot can be started during the review.
        review.setImageBitmap(CameraUtil.rotateBitmap(CameraUtil.decodeJpeg(jpeg, 1024 * 1024), orientation));
        review.setVisibility(View.VISIBLE);
        reviewBar.setVisibility(View.VISIBLE);
        shutter.setVisibility(View.INVISIBLE);
    }

    /** Saves the picture of a plain camera launch, with its orientation, to the app's pictures. */
    public void saveImage(byte[] jpeg, int orientation, boolean frontFacing) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // With no external folder (null) the file is only its name, which is used for the log
        // alone.
        File file = new File(dir, CameraUtil.formatTimestamp(System.currentTimeMillis()) + ".jpg");
        // Checked in this order: a folder exists or is made, the write succeeds, and only then is
        // the picture scanned into the media store.
        if (dir != null && (dir.isDirectory() || dir.mkdirs()) && StorageUtil.writeFile(file.getPath(), jpeg, orientation)) {
            MediaScannerConnection.scanFile(activity, new String[]{file.getPath()}, new String[]{"image/jpeg"}, null);
        } else {
            Logger.w(TAG, "picture not saved: " + file);
        }
    }
}
