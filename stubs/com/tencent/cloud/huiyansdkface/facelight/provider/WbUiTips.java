// Stand-in for the vendor face SDK's UI texts.
package com.tencent.cloud.huiyansdkface.facelight.provider;

public class WbUiTips {
    public String kyc_camera_open_ios = "请允许使用相机";
    public String kyc_camera_setup_ios = "请在设置中打开相机权限";
    public String kyc_camera_setup_android = "请在应用权限管理中打开相机权限";
    public String kyc_get_error = "获取数据失败";
    public String kyc_internet_check = "网络异常，请检查网络";
}
