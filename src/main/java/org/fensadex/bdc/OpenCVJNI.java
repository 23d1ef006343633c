/*
 * Gives Java callers an entry point to native face and liveness detection routines. Each instance
 * method forwards its arguments unchanged to a static native method of matching name and returns
 * the native result as is; no state is kept on the Java side. The methods form start and stop
 * pairs for three flows: automatic face check, live detection and light live detection. Between
 * start and stop, per-frame calls take either raw camera bytes with a camera id or a Bitmap.
 */
package org.fensadex.bdc;

import android.graphics.Bitmap;
import android.view.Surface;

public class OpenCVJNI {

    public void initDetector(String cascadePath){
        nativeInit(cascadePath);
    }

    /**
     * This has no instance wrapper; callers invoke it statically to hand a Surface to the native
     * side.
     */
    public static native void nativeSetSurface(Surface surface);

    public static native void nativeInit(String path);

    public String[] checkAutoHasFace(Bitmap bmp, int imageFormat,String config,boolean isReset) {
        return CheckAutoHasFace(bmp,imageFormat,config,isReset);
    }


    public String[] startAutoCheckFace(String config, String modelDir) {
        return StartAutoCheckFace(config,modelDir);
    }


    public String stopAutoCheckFace() {
        return StopAutoCheckFace();
    }


    /**
     * data is a raw frame buffer of width by height, passed with the camera id; its pixel layout
     * is interpreted only on the native side.
     */
    public String[] processLiveDetectionFlow(byte[] data, int width, int height, int cameraId) {
        return ProcessLiveDetectionFlow(data,width,height,cameraId);
    }


    public String[] processLiveDetectionFlow2(Bitmap bmp, int width, int height, int imageType) {
        return ProcessLiveDetectionFlow2(bmp, width, height, imageType);
    }


    public String[] completePrepares() {
        return CompletePrepares();
    }


    public boolean startLiveDetectionFlows(String config, String modelDir) {
        return StartLiveDetectionFlows(config,modelDir);
    }


    public void stopDetection() {
        StopLiveDetection();
    }

    /**
     * Takes the same frame arguments as processLiveDetectionFlow plus shownColor, a string passed
     * through unchanged.
     */
    public String[] processLightLiveDetectionFlows(byte[] data, int width, int height, int cameraId,String shownColor) {
        return ProcessLightLiveDetectionFlows(data,width,height,cameraId,shownColor);
    }

    public boolean startLightLiveDetectionFlows(String config,String modelDir) {
        return StartLightLiveDetectionFlows(config, modelDir);
    }

    public void stopLightLiveDetectionFlows() {
        StopLightLiveDetectionFlows();
    }

    public static native String[] ProcessLightLiveDetectionFlows(byte[] data, int width, int height, int cameraId,String shownColor);

    public static native boolean StartLightLiveDetectionFlows(String config,String modelDir);

    public static native void StopLightLiveDetectionFlows();

    public static native String[] CheckAutoHasFace(Bitmap bmp, int imageFormat,String config,boolean isReset);

    public static native String[] StartAutoCheckFace(String config, String modelDir);



    public static native String StopAutoCheckFace();


    public static native String[] ProcessLiveDetectionFlow(byte[] data, int width, int height, int cameraId);

    public static native String[] ProcessLiveDetectionFlow2(Bitmap bmp, int width, int height, int imageType);

    public static native String[] CompletePrepares();

    public static native boolean StartLiveDetectionFlows(String config, String modelDir);

    public static native void StopLiveDetection();

}
