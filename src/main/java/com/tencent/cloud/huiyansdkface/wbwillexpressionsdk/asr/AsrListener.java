package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.asr;

/**
 * Marker type only; WillAsrRequest casts every listener it gets to VideoCancelCallback.
 */
public interface AsrListener {
}
