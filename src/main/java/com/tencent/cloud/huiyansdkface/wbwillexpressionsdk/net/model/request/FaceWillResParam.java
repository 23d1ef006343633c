package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.net.model.request;

import com.tencent.cloud.huiyansdkface.facelight.net.model.Param;

/**
 * Both fields are read from Param once, when this object is constructed.
 */
public class FaceWillResParam {
    public String csrfToken = Param.getCsrfToken();
    public String orderNo = Param.getOrderNo();
}
