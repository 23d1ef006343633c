package app.camera2;

import android.util.Log;

/**
 * 扫描相机打开/关闭的计数
 */
public final class CameraStats {
	public static final String TAG = "CameraStats";
	public static int openCount;
	public static int openNow;

	public static void onOpen() {
		openCount++;
		openNow++;
		Log.d(TAG, "camera opened, " + openCount + " times in all");
	}

	public static void onClose() {
		// Each onClose must follow an onOpen for openNow to be the number of cameras open.
		openNow--;
		Log.d(TAG, "camera closed, " + openNow + " open");
	}
}
