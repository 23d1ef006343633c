package listener;

import java.util.ArrayList;

import evaluation.EvaluationResult;
import liveness.Base64Payload;
import liveness.FacePositions;

/**
 * What a verification controller reports, on the handler it was given.
 */
public interface VerificationListener {

    void onInitializeSuccess();

    void onInitializeFail(Exception e);

    void onResult(Base64Payload payload, FacePositions facePositions);

    /**
     * Every analysed frame: current action, its last result, session state, remaining time.
     */
    void onDetectionData(int actionType, int lastResult, int sessionState, int remainMs,
                         FacePositions facePositions, ArrayList errorCodes);

    /**
     * The action changed: old action, its result, new action, its index.
     */
    void onFrameInfo(int oldActionType, int oldResult, int newActionType, int index, FacePositions facePositions);

    void onFailure(int failCode, Base64Payload payload);

    /**
     * Each prestart frame's evaluation; errorCodes is a raw list whose element type is not fixed
     * here.
     */
    void onEvaluation(EvaluationResult result, int sessionState, FacePositions facePositions, ArrayList errorCodes);

    /**
     * The prestart passed; its payload and face positions come along.
     */
    void onPrestartSuccess(Base64Payload payload, FacePositions facePositions);
}
