/*
 * Delivers one preview frame to a Handler. CameraManager arms it through setHandler, and
 * onPreviewFrame sends the raw bytes with the camera resolution as arg1 and arg2, then disarms
 * itself.
 */
package app.camera2;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 调用系统Api获取图像
 */
public final class PreviewFrameHandler implements Camera.PreviewCallback {
	public static final String TAG = "PreviewFrameHandler";

	public final ConfigManager configManager;
	public Handler handler;
	public int messageId;
	public final boolean oneShotPreview;

	public PreviewFrameHandler(ConfigManager configManager, boolean oneShotPreview) {
		this.configManager = configManager;
		this.oneShotPreview = oneShotPreview;
	}

	/**
	 * 设置接收图像的Handler
	 */
	public void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.messageId = message;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Point cameraResolution = configManager.getCameraResolution();
		if (!oneShotPreview) {
			// In repeating mode the registration is dropped, so only this one frame is handled.
			camera.setPreviewCallback(null);
		}
		if (handler != null) {
			Message message = handler.obtainMessage(messageId, cameraResolution.x, cameraResolution.y, data);
			message.sendToTarget();
			// Cleared, so a later frame with no new setHandler is only logged.
			handler = null;
		} else {
			Log.d(TAG, "Got preview callback, but no handler for it");
		}
	}
}
