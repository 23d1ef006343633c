// Stand-in for the vendor face SDK's action (nod) detection listener.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillActDetectListener {
    void onSuccess(int count);

    void onFailed(int status, String netAsr, String willAsrRet);
}
