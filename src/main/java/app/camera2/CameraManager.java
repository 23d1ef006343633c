/*
 * Wraps a single Camera for a scanning screen and crops its preview frames to an on-screen frame.
 * init creates the shared instance, and openDriver opens, attaches and configures the camera
 * through ConfigManager. startPreview and stopPreview flip the previewing flag, which
 * requestPreviewFrame and requestAutoFocus need before they arm their callback objects with a
 * Handler. The static frame set by setFrame is placed on screen by getFramingRect, scaled to
 * preview coordinates by getPreviewRect and used by buildLuminanceSource to crop each frame.
 */
package app.camera2;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 相机操作的封装（单例）
 */
@SuppressWarnings("deprecation")
public final class CameraManager {
	// 识别界面框的宽度
	public static int frameWidth = -1;
	// 识别界面框的高度
	public static int frameHeight = -1;
	// 识别界面框的顶端位置
	public static int frameTop = -1;

	public final Context context;

	public final ConfigManager configManager;

	public final boolean supportsOneShotPreview;
	public final PreviewFrameHandler previewCallback;
	public final AutoFocusHandler autoFocusCallback;

	public Camera camera;

	public static CameraManager instance;

	/**
	 * Makes initFromCameraParameters run once per manager, even across close and reopen, while
	 * setDesiredCameraParameters runs on every open.
	 */
	public boolean initialized;

	/**
	 * Gates startPreview, stopPreview and both request methods. setPreviewing can change it
	 * without touching the camera.
	 */
	public boolean previewing;

	/**
	 * 识别界面框
	 */
	public Rect framingRect;

	/**
	 * 预览区域
	 */
	public Rect previewRect;

	public static final int sdkVersion;
	static {
		int sdkVersionTemp = 10000;
		try {
			sdkVersionTemp = Integer.parseInt(Build.VERSION.SDK);
		} catch (NumberFormatException nfe) {
			// Just to be safe
		}
		sdkVersion = sdkVersionTemp;
	}

	/**
	 * 初始化
	 */
	public static void init(Context context) {
		// Later calls keep the first instance and ignore their context.
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	/**
	 * 设置识别界面框（宽、高、顶端位置，-1 为垂直居中），在取图之前调用
	 */
	public static void setFrame(int width, int height, int top) {
		frameWidth = width;
		frameHeight = height;
		frameTop = top;
		// Nulling the cache forces getPreviewRect to rescale the new frame size on its next call.
		if (instance != null) {
			instance.previewRect = null;
		}
	}

	/**
	 * 获取CameraManager实例
	 */
	public static CameraManager getInstance() {
		return instance;
	}

	public CameraManager(Context context) {
		this.context = context;

		this.configManager = new ConfigManager(context);

		// Above SDK 3 Camera.setOneShotPreviewCallback is used, otherwise
		// Camera.setPreviewCallback.
		supportsOneShotPreview = Integer.parseInt(Build.VERSION.SDK) > Build.VERSION_CODES.CUPCAKE;

		// Both callback objects are created once and reused, and the request methods rearm them
		// for each call.
		previewCallback = new PreviewFrameHandler(configManager, supportsOneShotPreview);
		autoFocusCallback = new AutoFocusHandler();
	}

	/**
	 * 打开相机
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second open while a camera is held does nothing, so the holder passed then is ignored.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException();
			}
			camera.setPreviewDisplay(holder);

			if (!initialized) {
				initialized = true;
				configManager.initFromCameraParameters(camera);
			}
			configManager.setDesiredCameraParameters(camera);
			CameraStats.onOpen();
		}
	}

	/**
	 * 关闭相机
	 */
	public void closeDriver() {
		// previewing is left unchanged here; only stopPreview clears it.
		if (camera != null) {
			CameraStats.onClose();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 开始预览
	 */
	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	/**
	 * 暂停预览
	 */
	public void stopPreview() {
		if (camera != null && previewing) {
			// A repeating callback stays registered until it is cleared, so it is removed before
			// stopping.
			if (!supportsOneShotPreview) {
				camera.setPreviewCallback(null);
			}
			camera.stopPreview();
			// With both callbacks disarmed, a callback that arrives after stopping only logs and
			// posts no message.
			previewCallback.setHandler(null, 0);
			autoFocusCallback.setHandler(null, 0);
			previewing = false;
		}
	}

	/**
	 * 获取预览一帧图片的回调函数
	 */
	public PreviewFrameHandler getPreviewCallback() {
		return previewCallback;
	}

	/**
	 * 返回自动聚焦的回调函数
	 */
	public AutoFocusHandler getAutoFocusCallback() {
		return autoFocusCallback;
	}

	/**
	 * 返回界面框位置
	 */
	public Rect getFramingRect() {
		try {
			Point screenResolution = configManager.getScreenResolution();

			if (camera == null) {
				return null;
			}
			// The frame is centred horizontally, and vertically too unless frameTop is set. The
			// frame sizes are set through setFrame before this call. Example: screen 1080x1920, frame 900x600,
			// frameTop -1 gives (90,660,990,1260).
			int leftOffset = (screenResolution.x - frameWidth) / 2;

			int topOffset = frameTop == -1 ? (screenResolution.y - frameHeight) / 2 : frameTop;

			return framingRect = new Rect(leftOffset, topOffset, leftOffset + frameWidth, topOffset + frameHeight);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 界面框换算到相机预览图像上的区域
	 */
	public Rect getPreviewRect() {
		// The mapped rect is computed once and cached until setFrame changes the frame.
		if (previewRect == null) {
			Rect rect = new Rect(getFramingRect());
			Point cameraResolution = configManager.getCameraResolution();
			Point screenResolution = configManager.getScreenResolution();

			// Screen coordinates are mapped onto the camera's landscape frame: x scales by camera
			// height over screen width, and y by camera width over screen height. Example: screen
			// 1080x1920, camera 1280x720 and rect (90,660,990,1260) give (60,440,660,840).
			rect.left = rect.left * cameraResolution.y / screenResolution.x;
			rect.right = rect.right * cameraResolution.y / screenResolution.x;
			rect.top = rect.top * cameraResolution.x / screenResolution.y;
			rect.bottom = rect.bottom * cameraResolution.x / screenResolution.y;

			previewRect = rect;
		}
		return previewRect;
	}

	/**
	 * 对图像进行预览截取
	 * 
	 * @param data
	 *            图片数据
	 * @param width
	 *            图像的宽度
	 * @param height
	 *            图像的高度
	 *
	 * @return 经过预览截取的图像数据
	 */
	public YuvImageSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getPreviewRect();
		int previewFormat = configManager.getPreviewFormat();
		String previewFormatString = configManager.getPreviewFormatName();
		// Only the two semi-planar YCbCr formats, or a format named yuv420p, are accepted. Any
		// other combination falls through to the exception.
		switch (previewFormat) {
			case PixelFormat.YCbCr_420_SP:
			case PixelFormat.YCbCr_422_SP:
				// The crop comes from the preview rect, so it must fit inside width x height or
				// the YuvImageSource constructor throws.
				return new YuvImageSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
			default:
				// yuv420p 的Y数据同样在前面，可以直接读取
				if ("yuv420p".equals(previewFormatString)) {
					return new YuvImageSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
				}
		}
		throw new IllegalArgumentException("Unsupported picture format: " + previewFormat + '/' + previewFormatString);
	}

	/**
	 * 获取Camera实例
	 */
	public Camera getCamera() {
		return camera;
	}

	/**
	 * 请求自动聚焦
	 */
	public void requestAutoFocus(Handler handler, int message) {
		// Ignored when no camera is open or the preview is stopped, so no focus message is ever
		// posted then.
		if (camera != null && previewing) {
			autoFocusCallback.setHandler(handler, message);
			camera.autoFocus(autoFocusCallback);
		}
	}

	/**
	 * 调用系统API预览图片
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		// The field is read once, so the null check and the calls below use the same object.
		Camera cameraObject = camera;
		if (cameraObject != null && previewing) {
			previewCallback.setHandler(handler, message);
			// The camera delivers a one-shot callback once; PreviewFrameHandler removes the
			// repeating one after its first frame.
			if (supportsOneShotPreview) {
				cameraObject.setOneShotPreviewCallback(previewCallback);
			} else {
				cameraObject.setPreviewCallback(previewCallback);
			}
		}
	}

	/**
	 * 设置预览状态
	 */
	public void setPreviewing(boolean previewing) {
		this.previewing = previewing;
	}

	/**
	 * 返回相机是否正在预览状态
	 */
	public boolean isPreviewing() {
		return previewing;
	}

	/**
	 * 返回是否使用一次性预览回调
	 * 
	 * @return
	 *         <ul>
	 *         <li><b>true</b>,支持</li>
	 *         <li><b>false</b>,不支持</li>
	 *         </ul>
	 */
	public boolean supportsOneShot() {
		return supportsOneShotPreview;
	}
}
