package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

/**
 * Request body for the video upload; it carries only videoMd5.
 */
public class FaceWillVideoUploadParam {
    public String videoMd5;
}
