// Stand-in for the vendor face SDK's face-mode interface (the will check decorates one).
package com.tencent.cloud.huiyansdkface.facelight.provider;

import android.app.FragmentManager;
import android.content.Context;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;
import com.tencent.cloud.huiyansdkface.facelight.net.model.WbFaceWillRes;
import com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight.FlashReq;
import com.tencent.cloud.huiyansdkface.facelight.net.model.result.LoginResult;

public interface WbFaceModeInterface {
    void onEnterFaceLivePage(WbUiTips tips);

    PermissionInfo getPermissionList();

    void onStartFaceVerify(Context context);

    void onFaceStatusChanged(int status);

    void getFaceResource(boolean userBeforeInfo, String token, ProcessCallback<WbFaceWillRes> callback);

    void startWill(FragmentManager fm, int layoutId, WillParam param, WbWillVideoEncodeFinishCallback encodeCallback,
                   WbWillFinishCallback finishCallback, WbWillProcessCallback processCallback);

    void stopWill(FragmentManager fm);

    void onPreviewFrame(byte[] data);

    void uploadFaceWillVideo(int netTimeout, String videoMd5, String videoPath, ProcessCallback callback);

    void login(String nonce, String sign, long signTime, ProcessCallback<LoginResult> callback);

    void getFaceResult(int netTimeout, byte[] ytVideo, byte[] wbVideo, String videoMd5, String activeType, String luxJudge,
                       FlashReq flashReq, String willType, String noNeedAsr, String asrRetryNum, String answerAudio,
                       String bestFrame, ProcessCallback<FaceWillResult> callback);

    int getProtocolImgSrc();

    void onQuitFaceLivePage();
}
