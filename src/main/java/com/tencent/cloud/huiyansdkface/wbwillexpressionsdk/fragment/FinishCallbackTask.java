/*
 * Runnable that hands the answer type, answer index and audio to the fragment's finish callback,
 * together with the mergedBitmapString the fragment holds when it runs, not when the task was
 * built; with no callback set it does nothing.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

// 完成流程，返回base64字符串，触发结束回调
public class FinishCallbackTask implements Runnable {

    public final FaceWillFragment fragment;
    public final String type;
    public final String answerIndex;
    public final String audio;

    public FinishCallbackTask(FaceWillFragment fragment, String type, String answerIndex, String audio) {
        this.fragment = fragment;
        this.type = type;
        this.answerIndex = answerIndex;
        this.audio = audio;
    }

    @Override
    public void run() {
        if (fragment.finishCallback != null) {
            fragment.finishCallback.onFinish(type, answerIndex, audio, fragment.mergedBitmapString);
        }
    }
}
