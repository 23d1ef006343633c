// Stand-in for the vendor face SDK's error model.
package com.tencent.cloud.huiyansdkface.facelight.provider;

import com.tencent.cloud.huiyansdkface.facelight.net.model.FaceWillResult;

public class WbFaceInnerError {
    public String domain, code, desc, reason;

    public static WbFaceInnerError create(String domain, String code, String desc, String reason) {
        WbFaceInnerError e = new WbFaceInnerError();
        e.domain = domain;
        e.code = code;
        e.desc = desc;
        e.reason = reason;
        return e;
    }

    public static WbFaceInnerError parseFromFinalResult(FaceWillResult r) {
        return create(null, r.code, r.msg, r.code + "," + r.msg);
    }

    @Override
    public String toString() { return domain + ":" + code + ":" + desc + ":" + reason; }
}
