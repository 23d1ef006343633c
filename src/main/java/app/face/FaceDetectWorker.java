/*
 * Runs the same background detection as FaceDetectTask, but with a rotation given by the caller.
 * FaceTracker.checkFrame sets the running flag before starting the worker. The worker clears the
 * flag and records the finish time, which keeps the next detection at least 500 ms away.
 */
package app.face;

import android.hardware.Camera;

import com.uls.facetrack.UlsGlassesTryOn;
import com.uls.multifacetrackerlib.UlsMultiTracker;

public class FaceDetectWorker implements Runnable {
    public final byte[] rawBytes;
    public final FaceTracker facetracker;
    public final Camera.Size imageSize;
    /**
     * The rotation is passed as given to findFacesAndAdd.
     */
    public final int rotation;
    public FaceDetectWorker(FaceTracker facetracker,byte[] rawBytes,
                            Camera.Size imageSize,int rotation){
        this.facetracker=facetracker;
        this.rawBytes=rawBytes;
        this.imageSize=imageSize;
    this.rotation=rotation;
    }


    @Override
    public void run() {
        UlsGlassesTryOn.mUlsMultiTracker.findFacesAndAdd(rawBytes,imageSize.width,
                imageSize.height,rotation,UlsMultiTracker.ImageDataType.NV21);
        UlsGlassesTryOn.mbFaceDetectionThreadRunning=false;
        UlsGlassesTryOn.mTimeDoFaceDet = System.currentTimeMillis();
    }
}
