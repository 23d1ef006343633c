// Stand-in for the vendor face SDK's animation-done callback.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillActAniFinishCallback {
    void onFinish();
}
