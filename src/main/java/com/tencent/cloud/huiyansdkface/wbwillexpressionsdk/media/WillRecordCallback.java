package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.media;

/** The owner of a recording (the will fragment), kept by the recorder. */
public interface WillRecordCallback {
}
