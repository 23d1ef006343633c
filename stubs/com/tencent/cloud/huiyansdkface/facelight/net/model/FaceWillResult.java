// Stand-in for the vendor face SDK's compare reply model.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class FaceWillResult {
    public String code, msg, isRecorded;

    @Override
    public String toString() { return "FaceWillResult{code=" + code + ", msg=" + msg + ", isRecorded=" + isRecorded + "}"; }
}
