/*
 * Runnable that sets the face view's error tip to a fixed text; ClearErrorTipTask removes it by
 * setting an empty tip.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

public class SpeakLoudTipTask implements Runnable {

    public final FaceWillFragment fragment;

    public SpeakLoudTipTask(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.faceView.onUpdateErrorTip("请大声说话");
    }
}
