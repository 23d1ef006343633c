// Stand-in for the vendor auth SDK's face-detection screen (com.tencent.authsdk), which no registry
// serves: it hosts the project's DetectController on a SurfaceView, passes it the lifecycle and
// shows what the detection reports.
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.camera.detect.DetectController;

public class IdentityDetectActivity extends Activity implements DetectController.DetectListener {
    public DetectController controller;
    public SurfaceView surfaceView;
    public TextView statusView;
    public ImageView snapshotView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        statusView = new TextView(this);
        snapshotView = new ImageView(this);
        surfaceView = new SurfaceView(this);
        root.addView(statusView);
        root.addView(snapshotView);
        root.addView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        controller = new DetectController();
        controller.setListener(this);
        controller.attachSurface(surfaceView, Camera.CameraInfo.CAMERA_FACING_FRONT);
        statusView.setText("action " + controller.getLastResult());
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.resume();
    }

    @Override
    protected void onPause() {
        controller.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        controller.release();
        super.onDestroy();
    }

    @Override
    public void onPreviewSize(Camera.Size size) {
    }

    @Override
    public void onDetectStart() {
        statusView.setText("action " + controller.getLastResult() + ": try again");
    }

    @Override
    public void onDetectReady() {
        statusView.setText("failed");
    }

    @Override
    public void onDetectStop() {
        statusView.setText("action " + controller.getLastResult());
    }

    @Override
    public void onDetectBitmap(Bitmap keyFrame) {
        snapshotView.setImageBitmap(keyFrame);
        statusView.setText("passed");
    }

    @Override
    public void onDetectFinish() {
        statusView.setText("time out");
    }

    @Override
    public void onDetectResult(int errorCode) {
        statusView.setText("camera error " + errorCode);
    }
}
