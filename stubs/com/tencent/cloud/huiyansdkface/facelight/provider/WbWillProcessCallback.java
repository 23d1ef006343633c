// Stand-in for the vendor face SDK's will-step callback.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillProcessCallback {
    void onEnterWillAnswer(int mode, WbWillActDetectListener listener);
}
