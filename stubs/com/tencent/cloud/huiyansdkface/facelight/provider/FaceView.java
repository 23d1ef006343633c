// Stand-in for the vendor face SDK's face page view (the will fragment's parent implements it).
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface FaceView {
    void onUpdateTip(String tip);

    void onUpdateErrorTip(String tip);

    void onUpdateLongTipVisibility(int visibility);

    void onUpdateNetworkRetry();
}
