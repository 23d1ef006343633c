package app.camera.error;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.hardware.Camera;

import logging.Logger;

/**
 * Camera error callback; when the media server dies the user is told to restart the app.
 */
public class CameraErrorListener implements Camera.ErrorCallback {
    /**
     * When set, a dead media server throws instead of showing the dialog.
     */
    public boolean throwOnServerDied;
    public static final String TAG = "b";
    public Activity activity;

    public CameraErrorListener(Activity activity, boolean throwOnServerDied) {
        this.activity = activity;
        this.throwOnServerDied = throwOnServerDied;
    }

    @Override
    public void onError(int error, Camera camera) {
        Logger.log(TAG, "Got camera error callback. error = " + error);
        // Only the server-died error is handled; every other error code is just logged.
        if (error == Camera.CAMERA_ERROR_SERVER_DIED) {
            if (throwOnServerDied)
                throw new RuntimeException("Media server died.");

            // Builds a dialog on the activity, so this callback must arrive on a thread that may
            // touch the UI.
            final AlertDialog alert = new AlertDialog.Builder(activity).create();
            alert.setTitle("错误信息");
            alert.setMessage("摄像头故障，请重启应用");

            alert.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }

            });

            alert.show();
        }
    }
}
