package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr;

import com.tencent.cloud.huiyansdkface.facelight.provider.WbFaceInnerError;

/**
 * The ASR outcome listener; WillAsrRequest casts every listener it gets to VideoCancelCallback.
 */
public interface AsrListener {
    void cancelVideoCallback(boolean isRestart, WbFaceInnerError error);
}
