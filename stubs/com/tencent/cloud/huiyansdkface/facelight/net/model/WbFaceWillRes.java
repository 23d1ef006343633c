// Stand-in for the vendor face SDK's will resource model.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class WbFaceWillRes {
    public String willType;
    public WbFaceWillContent content;
}
