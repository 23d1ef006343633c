// Stand-in for the vendor auth SDK's ID-card camera screen (com.tencent.authsdk): hosts the project's
// CameraPreview2 on a SurfaceView, takes the picture on the shutter, shows the OCR hints, and after
// the last side opens the result page with the card info read.
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.authsdk.IDCardInfo;

import idcard.ocr.CameraPreview2;

public class CameraActivity extends Activity {
    public CameraPreview2 preview;
    public SurfaceView surfaceView;
    public TextView tipView, hintView;
    public Button shutter;
    /** 1 while a picture is being read, when the camera stays closed. */
    public int cameraState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        tipView = new TextView(this);
        hintView = new TextView(this);
        shutter = new Button(this);
        shutter.setText("拍照");
        surfaceView = new SurfaceView(this);
        root.addView(tipView);
        root.addView(hintView);
        root.addView(shutter);
        root.addView(surfaceView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        preview = new CameraPreview2(this, surfaceView);
        shutter.setOnClickListener(v -> preview.takePicture(new Point(surfaceView.getWidth(), surfaceView.getHeight())));
    }

    @Override
    protected void onResume() {
        super.onResume();
        preview.resume();
    }

    @Override
    protected void onPause() {
        preview.pause();
        super.onPause();
    }

    public int s() {
        return cameraState;
    }

    public void d() {
        tipView.setText(preview.isFaceSide() ? "请拍摄身份证人像面" : "请拍摄身份证国徽面");
    }

    public void b(String error) {
        hintView.setText(error);
    }

    public void g() {
        cameraState = 1;
        hintView.setText("识别中");
    }

    public void t(String photoPath) {
        if (photoPath == null) {
            r(false, null, "拍照失败");
        } else {
            preview.recognizeFile(photoPath);
        }
    }

    public void r(boolean ok, IDCardInfo info, String hint) {
        cameraState = 0;
        hintView.setText(hint);
        if (ok && !preview.isSideFlagSet()) {
            Intent intent = new Intent(this, IdcardOcrResultActivity.class);
            intent.putExtra("idcard_info", info);
            startActivity(intent);
            finish();
            return;
        }
        if (ok) {
            preview.consumeMode();
        }
        preview.startPreview();
    }
}
