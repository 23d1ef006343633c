package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav;

/**
 * Declares no members, so it serves only as a type.
 */
public class EncodeEvents {
}
