package idcard.ocr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;

/**
 * Camera callback that decodes the picture bytes, stops the preview, has the preview crop and save
 * the image, and passes the resulting file path to the activity's t.
 */
public class PhotoTakenCallback implements Camera.PictureCallback {
    public final CameraPreview2 preview;
    public final Point point;

    public PhotoTakenCallback(CameraPreview2 preview, Point point) {
        this.preview = preview;
        this.point = point;
    }

    @Override
    public void onPictureTaken(byte[] bytes, Camera camera) {
        Bitmap bitmap = null;
        // With null bytes the preview is not stopped, cropAndEncode gets a null bitmap, and t
        // receives null.
        if (null != bytes) {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            preview.stopPreview();
        }

        String filepath = preview.cropAndEncode(bitmap, point);
        preview.activity.t(filepath);
    }
}
