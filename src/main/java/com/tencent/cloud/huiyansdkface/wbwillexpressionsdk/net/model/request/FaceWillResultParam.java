/*
 * Request body for uploading a will-expression check result. The constructor fills device info,
 * mode type, face id and the Turing package and video data from the static getters of Param, and
 * fixes transSwitch to "1" and rotate to "0". All other fields start as null and are assigned by
 * the caller before the object is sent.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;

public class FaceWillResultParam {
    public String deviceInfo;
    public String modeType;
    public String faceId;
    public String activeType;
    public String luxJudge;
    public String transSwitch;
    public String rotate;
    public String videoMd5;
    public String willType;
    public String noNeedAsr;
    public FlashReq flashReqDTO;
    public String asrRetryNum;
    public String scrnShotImage;

    public String turingVideoData;
    public String turingPackage;
    public String answerAudio;

    /**
     * Values are read from Param once, when the object is built, so later changes in Param do not
     * reach an existing instance.
     */
    public FaceWillResultParam() {
        deviceInfo = Param.getDeviceInfo();
        modeType = Param.getGradeCompareType();
        faceId = Param.getFaceId();
        transSwitch = "1"; //开启视频透传
        // The rotation is always "0" here, whatever the device orientation.
        rotate = "0"; //视频旋转角度

        turingPackage = Param.getTuringPackage();
        turingVideoData = Param.getTuringVideoData();
    }

    @Override
    public String toString() {
        // Leaves out flashReqDTO, turingVideoData, turingPackage and answerAudio, so bulky or
        // binary-looking payloads stay out of logged text.
        return "FaceWillResultParam{" +
                "deviceInfo='" + deviceInfo + '\'' +
                ", modeType='" + modeType + '\'' +
                ", faceId='" + faceId + '\'' +
                ", activeType='" + activeType + '\'' +
                ", luxJudge='" + luxJudge + '\'' +
                ", transSwitch='" + transSwitch + '\'' +
                ", rotate='" + rotate + '\'' +
                ", videoMd5='" + videoMd5 + '\'' +
                ", willType='" + willType + '\'' +
                ", noNeedAsr='" + noNeedAsr + '\'' +
                ", asrRetryNum='" + asrRetryNum + '\'' +
                ", scrnShotImage='" + scrnShotImage + '\'' +
                '}';
    }
}
