// Stand-in for the vendor face SDK's light-check request model, passed through as is.
package com.tencent.cloud.huiyansdkface.facelight.net.model.request.actlight;

public class FlashReq {
}
