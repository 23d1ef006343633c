package app.camera2;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.DisplayMetrics;

/**
 * 相机参数配置：读取屏幕尺寸，选择预览尺寸和格式
 */
@SuppressWarnings("deprecation")
public final class ConfigManager {
	public final Context context;
	public Point screenResolution;
	public Point cameraResolution;
	public int previewFormat;
	public String previewFormatName;

	public ConfigManager(Context context) {
		this.context = context;
	}

	/**
	 * 读取屏幕尺寸，并从相机支持的尺寸中选出与屏幕最接近的预览尺寸
	 */
	public void initFromCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		previewFormat = parameters.getPreviewFormat();
		previewFormatName = parameters.get("preview-format");
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenResolution = new Point(metrics.widthPixels, metrics.heightPixels);
		// The camera is landscape and the screen portrait, so camera x is matched to screen y.
		int longSide = Math.max(screenResolution.x, screenResolution.y);
		int shortSide = Math.min(screenResolution.x, screenResolution.y);
		// Starts from the current size. On a tie, the size listed earlier is kept.
		Camera.Size best = parameters.getPreviewSize();
		int bestDiff = Integer.MAX_VALUE;
		for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
			// Adds the distance on both axes. A 1080x1920 screen against 1920x1080 gives 0, and
			// against 1280x720 gives 640+360 = 1000.
			int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
			if (diff < bestDiff) {
				bestDiff = diff;
				best = size;
			}
		}
		cameraResolution = new Point(best.width, best.height);
	}

	/**
	 * 将选出的预览尺寸设置到相机
	 */
	public void setDesiredCameraParameters(Camera camera) {
		Camera.Parameters parameters = camera.getParameters();
		// cameraResolution is set only by initFromCameraParameters, which must run first.
		parameters.setPreviewSize(cameraResolution.x, cameraResolution.y);
		camera.setParameters(parameters);
	}

	public Point getScreenResolution() {
		return screenResolution;
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}

	public int getPreviewFormat() {
		return previewFormat;
	}

	public String getPreviewFormatName() {
		return previewFormatName;
	}
}
