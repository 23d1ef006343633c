package app.telemetry;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import app.authui.ImageUtils;
import app.authui.MediaFiles;

/**
 * @desc 拍照完成的回调
 */
public class PictureTakenCallback implements Camera.PictureCallback {

    public final CameraManager2 manager;

    public PictureTakenCallback(CameraManager2 manager){
        this.manager=manager;
    }
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        //data为照片数据，根据数据生成bitmap,旋转90度后交给MediaFiles
        Bitmap bitmap=null;
        if (data != null) {
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);//生成bitmap
            // Marks the preview as stopped, so takePicture does nothing until the preview
            // restarts.
            CameraManager2.cameraOf(manager).stopPreview();//停止预览
            //对manager的预览状态进行更新
            CameraManager2.setPreviewing(manager,false);
        }
        if (bitmap != null) {
            // Always rotated by 90 degrees before saving, whatever the display orientation.
            // Nothing is saved if decoding fails.
            MediaFiles.saveImage(ImageUtils.rotateBitmap(bitmap, 90.0F));
        }
    }
}
