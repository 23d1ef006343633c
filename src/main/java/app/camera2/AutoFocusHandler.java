/*
 * Forwards each auto-focus result to a Handler. setHandler arms it with a Handler and a message
 * id, and onAutoFocus posts the success flag as the message object after 1500 ms.
 */
package app.camera2;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 扫描界面自动聚焦 Camera.autoFocus 是异步调用，聚焦回调后延迟发消息通知Handler
 */
public final class AutoFocusHandler implements Camera.AutoFocusCallback {
	public static final String TAG = "AutoFocusHandler";

	public Handler handler;
	public int messageId;

	public void setHandler(Handler handler, int message) {
		this.handler = handler;
		this.messageId = message;
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
		if (handler != null) {
			Message message = handler.obtainMessage(messageId, success);
			handler.sendMessageDelayed(message, 1500L);
			// Disarming here means each setHandler call yields at most one message.
			handler = null;
		} else {
			Log.d(TAG, "Got auto-focus callback, but no handler for it");
		}
	}
}
