// Stand-in for the vendor face SDK's will-check result callback.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public interface WbWillFinishCallback {
    void onFinish(String type, String answerIndex, String audio, String screenshot);

    void onNativeException(WbFaceInnerError error);

    void onNoVoiceRestart(WbFaceInnerError error);

    void onNodTimeoutRestart(boolean confirm);

    void onEnterNodConfirm(String tip, int drawableRes, WbWillActAniFinishCallback callback);

    void onAnswerErrorRestart();

    void onStartAnswer();
}
