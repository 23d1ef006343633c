/*
 * Runnable that blanks the face view's error tip with an empty string, clearing tips such as the
 * one SpeakLoudTipTask sets.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

// 清除错误提示
public class ClearErrorTipTask implements Runnable {

    public final FaceWillFragment fragment;

    public ClearErrorTipTask(FaceWillFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.faceView.onUpdateErrorTip("");
    }
}
