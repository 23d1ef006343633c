package prestart;

import android.app.Activity;
import android.os.Handler;

import java.util.ArrayList;

import app.liveness.LivenessListener;
import app.liveness.LivenessSuccessListener;
import app.liveness.SessionConfig;
import evaluation.EvaluationResult;
import liveness.Base64Payload;
import liveness.FacePositions;
import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;

/**
 * The prestart step: a liveness session on the prestart preset that reports to a PrestartListener.
 */
public class PrestartDetector implements LivenessListener, LivenessSuccessListener {
    public SessionConfig session = new SessionConfig();
    public PrestartListener listener;

    /**
     * Sets the listener before session.init, so callbacks raised during init already have
     * somewhere to go.
     */
    public void initialize(Activity activity, Handler handler, PrestartListener listener,
                           ImageProcessParameter imageProcessParameter, LivenessDetectorConfig config) throws Exception {
        this.listener = listener;
        session.init(activity, handler, this, imageProcessParameter, config);
    }

    /**
     * Converts edges to origin and size: left 100, right 300, top 50 and bottom 250 give width 200
     * and height 200.
     */
    public void setRoi(float left, float top, float right, float bottom) {
        session.setFaceRect(left, top, right - left, bottom - top);
    }

    public boolean detect(byte[] data, int width, int height) throws Exception {
        return session.doDetection(data, width, height);
    }

    public void release() throws Exception {
        session.uninit();
    }

    @Override
    public void onResult(FacePositions facePositions) {
        // This path has no payload, so the listener gets null here.
        listener.onPrestartSuccess(null, facePositions);
    }

    @Override
    public void onStatusChanged(int statusCode, Base64Payload base64Payload) {
        // Every status change is reported as a failure, and the payload is dropped.
        listener.onPrestartFail(statusCode);
    }

    @Override
    public void onActionChanged(int oldActionType, int oldResult, int newActionType, int index, FacePositions facePositions) {
    }

    @Override
    public void onFrameProcessed(int actionType, int lastResult, int sessionState, int remainMs,
                                 FacePositions facePosition, ArrayList errorCodes) {
        listener.forwardEvaluation(new EvaluationResult(actionType, lastResult, remainMs), sessionState, facePosition, errorCodes);
    }

    @Override
    public void onLivenessResult(Base64Payload base64Payload, FacePositions facePositions) {
        listener.onPrestartSuccess(base64Payload, facePositions);
    }
}
