// Stand-in for the vendor face SDK's login reply model.
package com.tencent.cloud.huiyansdkface.facelight.net.model.result;

public class LoginResult {
    public String code, msg, gradeCompareType, optimalGradeType, csrfToken;

    @Override
    public String toString() { return "LoginResult{code=" + code + ", msg=" + msg + ", gradeCompareType=" + gradeCompareType + "}"; }
}
