package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav;

/** Told whether the recording engine started. */
public interface EncodeStateListener {
    /**
     * Both callbacks default to doing nothing, so an implementer overrides only the one it needs.
     */
    default void onRecordSuccess() {
    }

    default void onRecordFailed() {
    }
}
