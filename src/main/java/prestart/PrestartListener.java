package prestart;

import java.util.ArrayList;

import evaluation.EvaluationResult;
import liveness.Base64Payload;
import liveness.FacePositions;

public interface PrestartListener {

    /**
     * payload is null when the success comes from the session without one.
     */
    void onPrestartSuccess(Base64Payload payload, FacePositions facePositions);

    void onPrestartFail(int failCode);

    void forwardEvaluation(EvaluationResult result, int sessionState, FacePositions facePositions, ArrayList errorCodes);
}
