package app.liveness;

import liveness.FacePositions;

/**
 * @FileName: app.liveness.LivenessSuccessListener
 * @Function: Description: 活体检测成功的回调
 **/
public interface LivenessSuccessListener {

    /**
     * Called with the face positions once liveness detection has succeeded.
     */
    void onResult(FacePositions facePositions);
}
