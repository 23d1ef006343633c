// Stand-in for the vendor face SDK's will-video callback: told the mp4 path when encoding ends.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillVideoEncodeFinishCallback {
    void onVideoEncodeFinish(String videoPath);
}
