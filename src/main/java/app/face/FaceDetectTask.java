/*
 * Runs one face detection on a background thread over an NV21 preview frame, using the camera's
 * display orientation. When detection returns, it clears the shared running flag and stamps the
 * finish time that LivenessChecker.processFrame checks before it starts another task.
 */
package app.face;

import android.hardware.Camera;

import app.telemetry.CameraManager2;

import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

public class FaceDetectTask implements Runnable{
    public final byte[] frameData;
    public final LivenessChecker owner;
    public final Camera.Size frameSize;
    public FaceDetectTask(LivenessChecker owner,byte[] frameData,
                          Camera.Size frameSize){
        this.owner=owner;
        this.frameData=frameData;
        this.frameSize=frameSize;
    }
    @Override
    public void run(){
        UlsGlassesTryOn.mUlsMultiTracker.findFacesAndAdd(
                frameData,
                frameSize.width,
                frameSize.height,
                CameraManager2.getInstance().getDisplayOrientation(), UlsMultiTracker.ImageDataType.NV21);
        // The flag is cleared only after detection returns, so callers start no second task while
        // this one runs.
        UlsGlassesTryOn.mbFaceDetectionThreadRunning=false;
        UlsGlassesTryOn.mTimeDoFaceDet = System.currentTimeMillis();
    }
}
