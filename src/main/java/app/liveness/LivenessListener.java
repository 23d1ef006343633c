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
     * 人脸图像一帧帧的变化
     *
     * @param x:
     *            横坐标
     * @param y:
     *            纵坐标
     * @param faceWidth:
     *            人脸宽度
     * @param faceHeight:
     *            人脸高度
     * @param rectValue:
     *            人脸位置属性
     */
    void onFaceUpdate(int x, int y, int faceWidth, int faceHeight, FacePositions rectValue);

    /**
     * 活体检测发生变化
     *
     * @param x:
     *            横坐标
     * @param y:
     *            纵坐标
     * @param faceWidth:
     *            人脸宽度
     * @param faceHeight:
     *            人脸高度
     * @param facePosition:
     *            人脸位置属性
     * @param colorList:
     *            颜色集
     */
    void onFrameProcessed(int x, int y, int faceWidth, int faceHeight,
        FacePositions facePosition, ArrayList colorList);

    /**
     * 活体检测结果的回传
     * 
     * @param base64Payload:
     *            专用数据包
     * @param value:
     *            人脸位置属性
     */
    void onLivenessResult(Base64Payload base64Payload, FacePositions value);
}
