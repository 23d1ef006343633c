/*
 * Static helpers that find cameras by facing, open them, choose preview and picture sizes and
 * compute the display orientation for a preview. CameraManager2 calls getOptimalPreviewSize first
 * and passes its result to getOptimalPictureSize, so the picture size follows the preview's aspect
 * ratio. filterAspectRatio narrows the preview candidates beforehand.
 */
package app.telemetry;

import android.hardware.Camera;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 相机相关的工具方法
 */
public abstract class CameraUtils {

    //获取当前旋转度
    public static int getDisplayRotation(int rotation,boolean front){
        int num_cameras=Camera.getNumberOfCameras();
        Camera.CameraInfo info=new Camera.CameraInfo();
        int index=-1;
        int  indexFront=-1;
        // Keeps the last index seen for each facing, so with two cameras facing the same way the
        // higher index is used.
        for(int i=0;i<num_cameras;i++){
            Camera.getCameraInfo(i, info);
            if(info.facing==Camera.CameraInfo.CAMERA_FACING_BACK){
                index=i;
            }else if (info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT) {
                indexFront=i;
            }
        }
        //最后选择前置或者后置摄像头
        index=front?indexFront:index;
        //没有找到对应的摄像头
        if(index==-1){
            // With no camera of the requested facing, a fixed 90 is returned.
            return 90;
        }else {
            //获取相机信息
            Camera.getCameraInfo(index,info);
            //对旋转角度进行枚举校正
            final int degrees;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
                default:
                    degrees = 0;
            }
            int result;
            if(info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){//使用前置摄像头
                // Front example: sensor orientation 270 with ROTATION_0 gives 270, then (360 -
                // 270) % 360 = 90 to make up for the mirrored preview.
                result=(info.orientation+degrees)%360;
                result=(360-result)%360;//前置摄像头需要镜像补偿
            }else {
                // Back example: orientation 90 with ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
                // Adding 360 keeps the value non-negative before the modulo.
                result=(info.orientation-degrees+360)%360;
            }
            return result;
        }
    }


    //对尺寸进行遍历获取较优解
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int width, int height, boolean has4By3) {
        final double ASPECT_TOLERANCE = 0.1;
        double cameraRatio = (double) width / height;
        List<Camera.Size> revelantSize = filterAspectRatio(sizes, has4By3);
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = height;
        // First pass: among sizes within 0.1 of the target ratio, keep the one whose height is
        // closest to the target; on a tie the earlier size stays. Example: for a 1920x1080 target,
        // both 1280x720 and 1920x1080 match, and 1920x1080 wins with a difference of 0.
        for (Camera.Size size : revelantSize) {
            double ratio = Double.valueOf(size.width) / size.height;
            if (Math.abs(ratio - cameraRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // If no size matched the ratio, minDiff is still at its maximum, so this pass picks the
        // closest height whatever the ratio. An empty list returns null.
        if (optimalSize == null) {
            for (Camera.Size size : revelantSize) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    public static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes, Camera.Size previewSize) {
        double targetRatio = (double) previewSize.width / previewSize.height;
        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;
        int targetHeight = 1080;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Picture sizes must match the preview ratio exactly and are ranked by how close their
            // height is to 1080. Equal proportions divide to the same double.
            if (ratio != targetRatio)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // The fallback ignores the ratio and takes the height closest to 1080; the result is null
        // only for an empty list.
        if (optimalSize == null) {
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }
    public static Camera openDefaultCamera() {
        return Camera.open();
    }

    public static Camera openFrontCamera() {
        return openCameraFacing(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static boolean hasFrontCamera() {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public static Camera openCameraFacing(int facing) {
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int camIdx = 0; camIdx < cameraCount; camIdx++) {
            Camera.getCameraInfo(camIdx, cameraInfo);
            // Returns the first camera with the given facing, or null when none has it.
            if (cameraInfo.facing == facing) {
                return Camera.open(camIdx);
            }
        }
        return null;
    }
    //按宽高比筛选尺寸,没有符合的则返回原列表
    public static List<Camera.Size> filterAspectRatio(List<Camera.Size> originList, boolean has4By3) {
        List<Camera.Size> revelantSize = new ArrayList<>();
        for (Camera.Size size : originList) {
            double ratio = (double) size.height / size.width;
            // Ratios are height over width, so 4:3 is 0.75 and 16:9 is 0.5625.
            if (ratio == (double) 3 / 4) {//4:3
                revelantSize.add(size);
            }
            // With has4By3 set, only 4:3 sizes are kept; otherwise 16:9 sizes are kept too.
            if (has4By3) {
                continue;
            }
            if (ratio == (double) 9 / 16) {//16:9
                revelantSize.add(size);
            }
        }
        // If nothing matches, the whole input is returned, so a non-empty input never yields an
        // empty list.
        if (revelantSize.size() == 0) {
            return originList;
        }
        return revelantSize;
    }

}
