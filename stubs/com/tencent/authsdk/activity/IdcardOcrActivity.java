// Stand-in for the vendor auth SDK's ID-card OCR entry page (com.tencent.authsdk): a guide with one
// button that opens the camera screen.
package com.tencent.authsdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

public class IdcardOcrActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Button start = new Button(this);
        start.setText("拍摄身份证");
        start.setOnClickListener(v -> startActivity(new Intent(this, CameraActivity.class)));
        setContentView(start);
    }
}
