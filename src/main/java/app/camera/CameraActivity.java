package app.camera;

import android.app.Activity;
import android.os.Bundle;

import com.cytalin.camerasdk.R;

/**
 * The still-camera screen: hosts CameraController over the CameraRootView of its layout and
 * passes it the lifecycle and the back key (which cancels).
 */
public class CameraActivity extends Activity {
    private CameraController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        controller = new CameraController();
        // The controller needs the root view, so it is set up after setContentView.
        controller.initialize(this, findViewById(R.id.cytalin_camera_root));
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.onResume();
    }

    @Override
    protected void onPause() {
        // Teardown reaches the controller before super, while start and resume reach it after
        // super. The controller's active span thus lies inside the activity's.
        controller.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        controller.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        controller.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish the activity here. Only the controller acts
        // on it.
        controller.onCancel();
    }
}
