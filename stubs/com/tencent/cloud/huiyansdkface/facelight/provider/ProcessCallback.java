// Stand-in for the vendor face SDK's request result callback.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface ProcessCallback<T> {
    void onSuccess(T t);

    void onFailed(WbFaceInnerError error);

    void onUiNetworkRetryTip();
}
