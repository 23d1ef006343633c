// Stand-in for the vendor face SDK's will content model (one question).
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class WbFaceWillContent {
    public String question, answer, questionAudio;
}
