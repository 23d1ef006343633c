/*
 * Owns one Camera, usually through the shared getInstance object, and drives it through open,
 * preview, capture and release. Preview calls do nothing until a camera is open. startPreview
 * picks the preview and picture sizes and sets the orientation, and for a back camera it starts an
 * AutoFocusHelper. The previewing flag gates takePicture; PictureTakenCallback clears it through
 * the static setPreviewing after a capture stops the preview. release stops focusing and frees the
 * camera, so the next open starts fresh.
 */
package app.telemetry;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.List;

/**
 * @desc 相机操作管理类封装
 */
public class CameraManager2 {
    public static CameraManager2 instance;
    public boolean previewing = false;
    public boolean frontCamera = false;
    public boolean busy = false;
    public Camera camera;
    public int displayOrientation;
    public AutoFocusHelper autoFocusHelper;
    public Camera.PictureCallback pictureCallback;

    public static Camera cameraOf(CameraManager2 manager) {
        return manager.camera;
    }

    public static synchronized CameraManager2 getInstance() {
        if(instance==null){
            instance=new CameraManager2();
        }
        return instance;
    }

    public static boolean setPreviewing(CameraManager2 manager, boolean previewing) {
        manager.previewing = previewing;
        return previewing;
    }

    public CameraManager2(){
        // Callback that saves a captured picture and marks this manager as no longer previewing.
        this.pictureCallback=new PictureTakenCallback(this);
    }

    //开始预览
    public final void startPreview(int width, int height, int displayRotation, boolean last) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();

            // set default camera params  设置Camera参数
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            List<Camera.Size> picSizes = parameters.getSupportedPictureSizes();
            // The larger side is passed as width, so the target ratio is landscape. frontCamera
            // goes in as has4By3, so a front camera only considers 4:3 sizes. Example: a 1080x1920
            // view gives a 1.78 target. With only 4:3 candidates (1.33, outside the 0.1
            // tolerance), the choice falls back to the height closest to 1080.
            Camera.Size optimalPreSize = CameraUtils.getOptimalPreviewSize(previewSizes, Math.max(width, height),Math.min(width, height),frontCamera);
            Camera.Size optimalPicSize = CameraUtils.getOptimalPictureSize(picSizes, optimalPreSize);
            Log.i("CameraManager", " optimalPreSize width = " + optimalPreSize.width + " "
                    + ", " + "height = " + optimalPreSize.height +
                    ", optimalPicSize width = " + optimalPicSize.width
                    + ", height = " + optimalPicSize.height);
            // A rejected parameter set is only logged, and the preview still starts with the
            // camera's earlier settings.
            try {
                parameters.setPreviewSize(optimalPreSize.width, optimalPreSize.height);//预览尺寸
                parameters.setPictureSize(optimalPicSize.width, optimalPicSize.height);//拍照后输出的图尺寸
                parameters.setPictureFormat(ImageFormat.JPEG);//设置图像的格式
                parameters.setJpegQuality(100);//输出jpeg图像的质量
                camera.setParameters(parameters);//所有参数设置好后要set
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                //前置摄像头使用连续对焦模式
                Camera.Parameters params = camera.getParameters();
                if (frontCamera && params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    camera.setParameters(params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            //对摄像机自身的方向做校正
            displayOrientation = CameraUtils.getDisplayRotation(displayRotation, frontCamera);//考虑到可能使用前置摄像头
            camera.setDisplayOrientation(displayOrientation);
            //启动预览
            camera.startPreview();
            // Only a back camera gets an AutoFocusHelper; the front camera got continuous video
            // focus above where supported. The old helper is stopped first, so two retry loops
            // never drive the same camera.
            if (!frontCamera) {
                if (autoFocusHelper != null) autoFocusHelper.stop();
                autoFocusHelper = new AutoFocusHelper(camera);
            }
            previewing = true;
        }
    }
    //进行拍照
    public void takePicture(Camera.PictureCallback callback) {
        //正在预览状态,相机初始化状态
        if (previewing && camera != null) {
            try {
                camera.takePicture(null, null, callback);//在最后一个参数进行回调处理
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //切换预览状态
    public void togglePreview(SurfaceHolder holder, int width, int height, int displayRotation, boolean last) {
        if (previewing) {
            if (autoFocusHelper != null) autoFocusHelper.stop();
            // The helper is stopped before the preview, so no pending retry calls autoFocus after
            // the preview has stopped.
            camera.stopPreview();//预览中则停止预览
            previewing = false;
        } else if (camera != null) {//开始预览
            try {
                // A failed setPreviewDisplay is only logged, and startPreview still runs.
                camera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.startPreview(width, height, displayRotation, last);
        }
    }

    //开启相机
    public void openCamera(boolean front) {
        // Opens the front camera when front is set, else the default camera. If a camera is
        // already open, only busy is cleared.
        busy=false;
        if (camera == null) {
            frontCamera = front;
            camera = front ? CameraUtils.openFrontCamera() : CameraUtils.openDefaultCamera();//直接开启相机
        }
    }

    public void openFrontCamera() {
        release();
        // Unlike openCamera, this always releases any open camera first and sets busy; openCamera
        // clears busy again.
        busy=true;
        frontCamera = true;
        camera = CameraUtils.openFrontCamera();
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * 工作完毕后,停止自动聚焦并释放相机
     */
    public void release(){
        // Focusing stops before the camera is released, because the helper keeps calling methods
        // on that camera.
        if(autoFocusHelper!=null){
            autoFocusHelper.stop();
            autoFocusHelper=null;
        }
        if(camera!=null){
            try {
                if(previewing){
                    // The preview callback is cleared before stopping. previewing is reset even if
                    // these calls throw.
                    camera.setPreviewCallback(null);
                    camera.stopPreview();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            previewing=false;
            camera.release();
            camera=null;
        }
    }

    public Camera.Size getPictureSize() {
        // Needs an open camera; unlike getPreviewSize, there is no null check.
        Camera.Parameters parameters = camera.getParameters();
        return parameters.getPictureSize();
    }
    public Camera.Size getPreviewSize() {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            return parameters.getPreviewSize();
        }
        return null;
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public boolean isMirrored() {
        return frontCamera;
    }

    public boolean isBusy() {
        return busy;
    }

}
