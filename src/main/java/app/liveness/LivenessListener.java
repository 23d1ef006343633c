package app.liveness;

import java.util.ArrayList;

import liveness.Base64Payload;
import liveness.FacePositions;

/**
 * @FileName: app.liveness.LivenessListener
 * @Function: Description: 活体检测结果
 **/
public interface LivenessListener {

    /**
     * @param statusCode:
     *            状态码
     * @param base64Payload:
     *            数据包
     */
    void onStatusChanged(int statusCode, Base64Payload base64Payload);

    /**
     * 动作切换：上一个动作、它的结果、新动作、新动作的序号
     */
    void onActionChanged(int oldActionType, int oldResult, int newActionType, int index, FacePositions facePositions);

    /**
     * 活体检测发生变化：每一帧的当前动作、它最近的结果、session状态、剩余时间和错误码
     */
    void onFrameProcessed(int actionType, int lastResult, int sessionState, int remainMs,
        FacePositions facePositions, ArrayList errorCodes);

    /**
     * 活体检测结果的回传
     * 
     * @param base64Payload:
     *            专用数据包
     * @param facePositions:
     *            人脸位置属性
     */
    void onLivenessResult(Base64Payload base64Payload, FacePositions facePositions);
}
