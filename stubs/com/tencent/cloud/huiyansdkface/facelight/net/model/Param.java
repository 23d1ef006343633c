// Stand-in for the vendor face SDK's session store: static values set by the host.
package com.tencent.cloud.huiyansdkface.facelight.net.model;

public class Param {
    public static String appId, version, orderNo, userId, csrfToken, gradeCompareType, deviceModel,
            deviceInfo, faceId, turingPackage, turingVideoData, rolateInfo;

    public static String getAppId() { return appId; }
    public static String getVersion(boolean selfGet) { return version; }
    public static String getOrderNo() { return orderNo; }
    public static String getUserId() { return userId; }
    public static String getCsrfToken() { return csrfToken; }
    public static void setCsrfToken(String s) { csrfToken = s; }
    public static String getGradeCompareType() { return gradeCompareType; }
    public static void setGradeCompareType(String s) { gradeCompareType = s; }
    public static String getDeviceModel() { return deviceModel; }
    public static String getDeviceInfo() { return deviceInfo; }
    public static String getFaceId() { return faceId; }
    public static String getTuringPackage() { return turingPackage; }
    public static String getTuringVideoData() { return turingVideoData; }
    public static String getRolateInfo() { return rolateInfo; }
}
