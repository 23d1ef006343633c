// Stand-in for the vendor face SDK's HTTP provider: the server address is a setting (pathEnv).
package com.tencent.cloud.huiyansdkface.facelight.common;

import com.tencent.cloud.huiyansdkface.wehttp2.WeOkHttp;

public class WeOkHttpProvider {
    /** Base address of the face-check server; a setting. */
    public static String pathEnv = "http://127.0.0.1:8080";
    private static final WeOkHttp WE_OK_HTTP = new WeOkHttp();

    public static WeOkHttp getWeOkHttp() { return WE_OK_HTTP; }
    public static String getPathEnv() { return pathEnv; }
    public static String getWillLoginPath(boolean selfGet) { return "/will/login"; }
    public static String getWillResPath(boolean selfGet) { return "/will/res"; }
    public static String getWillComparePath(boolean selfGet) { return "/will/compare"; }
    public static String getWillAsrPath() { return "/will/asr"; }
    public static String getWillUploadVideoPath() { return "/will/video"; }
}
