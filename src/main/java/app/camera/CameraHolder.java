package app.camera;

import android.hardware.Camera;

/**
 * Holds the one open camera device of the process and the facts of all cameras.
 */
public class CameraHolder {
    /**
     * Created lazily under the class lock in getInstance, so every caller shares one holder.
     */
    private static CameraHolder instance;

    private Camera camera;
    private int activeId = -1;

    public static synchronized CameraHolder getInstance() {
        if (instance == null) {
            instance = new CameraHolder();
        }
        return instance;
    }

    public Camera.CameraInfo[] getCameraInfos() {
        Camera.CameraInfo[] infos = new Camera.CameraInfo[Camera.getNumberOfCameras()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new Camera.CameraInfo();
            Camera.getCameraInfo(i, infos[i]);
        }
        return infos;
    }

    public Camera.CameraInfo getActiveCameraInfo() {
        // Null before the first open. Each call queries every camera again, and activeId keeps the
        // last id opened even after release.
        return activeId < 0 ? null : getCameraInfos()[activeId];
    }

    /** Opens camera cameraId, closing the one held before; throws RuntimeException when it cannot. */
    public synchronized Camera open(int cameraId) {
        // Releasing first means at most one device is held. If Camera.open throws, the old device
        // is already released and activeId keeps its old value.
        release();
        camera = Camera.open(cameraId);
        activeId = cameraId;
        return camera;
    }

    public synchronized void release() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /** A camera opened over the lock screen is given back the same way. */
    public void releaseSecure() {
        release();
    }
}
