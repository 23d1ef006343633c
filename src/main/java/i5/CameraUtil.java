package i5;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.location.Location;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import app.camera.CameraApi;
import app.camera.CameraHolder;
import b5.CameraSdk;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.Logger;

/**
 * Camera helpers of the still-camera module.
 */
public final class CameraUtil {
    private static final String TAG = "CameraUtil";
    /** The standard extra a caller app sends to ask for the front or back camera. */
    public static final String EXTRA_CAMERA_FACING = "android.intent.extras.CAMERA_FACING";
    /**
     * Long-over-short ratios within 0.05 count as equal, e.g. 1920x1080 (1.778) matches a 16:9
     * target.
     */
    private static final double ASPECT_TOLERANCE = 0.05;
    /**
     * Degrees past the 45 degree midpoint before roundOrientation leaves the last value, 50 in
     * all.
     */
    private static final int ORIENTATION_HYSTERESIS = 5;

    public static void closeQuietly(Closeable c) {
        // Null does nothing and an IOException on close is dropped, so this fits finally blocks.
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /** The JPEG rotation for the device held at orientation (degrees, -1 unknown). */
    public static int computeCaptureRotation(int cameraId, int orientation) {
        // cameraId indexes the holder's info array; an id out of range throws.
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfos()[cameraId];
        return captureRotation(info, orientation);
    }

    public static int captureRotation(Camera.CameraInfo info, int orientation) {
        // With the device angle unknown, only the sensor's mounting angle is used.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return info.orientation;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera is mirrored, so the device angle is subtracted, e.g. sensor 270 at
            // device 90 gives 180.
            return (info.orientation - orientation + 360) % 360;
        }
        // Back camera, e.g. sensor 90 at device 270 gives 0.
        return (info.orientation + orientation) % 360;
    }

    public static boolean containsValue(String value, List<String> values) {
        // A null list counts as not containing the value.
        return values != null && values.contains(value);
    }

    public static boolean isSupported(String value, List<String> supported) {
        return supported != null && supported.indexOf(value) >= 0;
    }

    public static String formatTimestamp(long date) {
        // Local time to the second, so two shots in one second get the same name; Locale.US keeps
        // the digits ASCII.
        return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(date));
    }

    /** The device adaptation this install last received from the adapt server (0: none yet). */
    public static int getAdaptVersion(Context context) {
        // context is not used; the value comes from the SDK singleton.
        return CameraSdk.getInstance().getAdaptVersion();
    }

    /** Rotation of the preview for the display at rotation degrees (AOSP camera formula). */
    public static int getDisplayOrientation(int degrees, int cameraId) {
        Camera.CameraInfo info = CameraHolder.getInstance().getCameraInfos()[cameraId];
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Mirrored for the front camera, e.g. sensor 270 at display 90 gives 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Back camera, e.g. sensor 90 at display 0 gives 90.
        return (info.orientation - degrees + 360) % 360;
    }

    /** The window's rotation in degrees. */
    public static int getDisplayRotation(Activity activity) {
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** The supported preview fps range with the highest maximum, or null. */
    public static int[] getFpsRange(Camera.Parameters parameters) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        if (ranges == null || ranges.isEmpty()) {
            return null;
        }
        int[] best = ranges.get(0);
        // Only the maximum is compared; on a tie the earlier range is kept.
        for (int[] r : ranges) {
            if (r[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] > best[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]) {
                best = r;
            }
        }
        return best;
    }

    /** The largest picture size of the target ratio, else the largest size. */
    public static Camera.Size getOptimalPictureSize(Activity activity, List<Camera.Size> sizes, float ratio) {
        Camera.Size best = null;
        Camera.Size largest = null;
        for (Camera.Size s : sizes) {
            // The largest size overall is the fallback when none matches the ratio; ties keep the
            // first.
            if (largest == null || s.width * s.height > largest.width * largest.height) largest = s;
            if (Math.abs(ratioOf(s) - ratio) <= ASPECT_TOLERANCE
                    && (best == null || s.width * s.height > best.width * best.height)) best = s;
        }
        // Null only when sizes is empty.
        return best != null ? best : largest;
    }

    /**
     * The preview size of the target ratio whose short side is closest to the screen's; when no
     * size has that ratio, the one closest to it.
     */
    public static Camera.Size getOptimalPreviewSize(Activity activity, List<Camera.Size> sizes, float ratio) {
        Point screen = getScreenSize(activity, new Point());
        // Short side of the screen, e.g. 1080 on a 1080x2340 display, compared with each size's
        // short side.
        int target = Math.min(screen.x, screen.y);
        Camera.Size best = null;
        for (Camera.Size s : sizes) {
            if (Math.abs(ratioOf(s) - ratio) > ASPECT_TOLERANCE) continue;
            if (best == null || Math.abs(Math.min(s.width, s.height) - target) < Math.abs(Math.min(best.width, best.height) - target)) {
                best = s;
            }
        }
        // No size within tolerance: the closest ratio wins and screen size is ignored. Null only
        // when sizes is empty.
        if (best == null) {
            for (Camera.Size s : sizes) {
                if (best == null || Math.abs(ratioOf(s) - ratio) < Math.abs(ratioOf(best) - ratio)) best = s;
            }
        }
        return best;
    }

    private static double ratioOf(Camera.Size s) {
        // Same for portrait and landscape, e.g. 1920x1080 and 1080x1920 both give 1.778.
        return (double) Math.max(s.width, s.height) / Math.min(s.width, s.height);
    }

    public static Point getScreenSize(Activity activity, Point point) {
        activity.getWindowManager().getDefaultDisplay().getRealSize(point);
        return point;
    }

    /**
     * Opens the camera; null when the camera SDK is disabled (onCameraDisabled) or the device
     * cannot be opened (onDeviceOpenFailure).
     */
    public static CameraApi.Proxy openCamera(Activity activity, int cameraId, Handler handler, CameraApi.ErrorListener listener) {
        // A disabled SDK is reported through the listener, not thrown; callers must handle null.
        if (CameraSdk.getInstance().isDisabled()) {
            listener.onCameraDisabled(cameraId);
            return null;
        }
        try {
            return new CameraApi.Proxy(CameraHolder.getInstance().open(cameraId));
        } catch (RuntimeException e) {
            Logger.w(TAG, "open camera " + cameraId + " failed: " + e);
            listener.onDeviceOpenFailure(cameraId);
            return null;
        }
    }

    /** The id of the camera facing the way EXTRA_CAMERA_FACING asks, or -1. */
    public static int readCameraIdExtra(Activity activity) {
        int facing = activity.getIntent().getIntExtra(EXTRA_CAMERA_FACING, -1);
        Camera.CameraInfo[] infos = CameraHolder.getInstance().getCameraInfos();
        // Without the extra (-1) the loop is skipped; the first camera with the asked facing wins.
        for (int i = 0; facing != -1 && i < infos.length; i++) {
            if (infos[i].facing == facing) return i;
        }
        return -1;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
        // Returns the input itself, not a copy.
        if (degrees == 0 || bitmap == null) {
            return bitmap;
        }
        Matrix m = new Matrix();
        m.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        // createBitmap may return its source; the input is recycled only when a new bitmap was
        // made, so callers must not use it afterwards.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /** Decodes the JPEG scaled down by powers of two to at most maxPixels pixels. */
    public static Bitmap decodeJpeg(byte[] jpeg, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Bounds only: fills outWidth and outHeight without allocating pixels.
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int sample = 1;
        // The long product avoids int overflow; e.g. 4000x3000 with maxPixels 3000000 stops at
        // sample 2 (2000x1500).
        while ((long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
    }

    /** The JPEG with its pixels turned by degrees. */
    public static byte[] rotateJpeg(byte[] jpeg, int degrees) {
        // Decoded at full size; the EXIF of the input is not carried into the output.
        Bitmap bitmap = rotateBitmap(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length), degrees);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Rounds to a multiple of 90, moving off the last value only past a 5 degree margin. */
    public static int roundOrientation(int orientation, int last) {
        // Without a previous value the angle always snaps.
        boolean change = last == OrientationEventListener.ORIENTATION_UNKNOWN;
        if (!change) {
            int dist = Math.abs(orientation - last);
            // Shortest way round the circle, e.g. 350 against 0 is 10.
            dist = Math.min(dist, 360 - dist);
            // Last 0 changes at 50 but not at 49.
            change = dist >= 45 + ORIENTATION_HYSTERESIS;
        }
        // Rounds to the nearest 90, e.g. 50 gives 90 and 320 gives 360 % 360 = 0.
        return change ? ((orientation + 45) / 90 * 90) % 360 : last;
    }

    public static void setLocation(Camera.Parameters parameters, Location location) {
        // Cleared first so a null location leaves no GPS data from an earlier call.
        parameters.removeGpsData();
        if (location == null) {
            return;
        }
        // Location time is in milliseconds; the GPS timestamp is in seconds.
        parameters.setGpsTimestamp(location.getTime() / 1000);
        parameters.setGpsLatitude(location.getLatitude());
        parameters.setGpsLongitude(location.getLongitude());
        parameters.setGpsProcessingMethod(location.getProvider().toUpperCase(Locale.US));
        if (location.hasAltitude()) {
            parameters.setGpsAltitude(location.getAltitude());
        }
    }

    /** The camera screen is full screen. */
    public static void setupActivityWindow(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static boolean supportsFocusAreas(Camera.Parameters p) {
        // Focus areas need a nonzero area count and the auto focus mode.
        return p.getMaxNumFocusAreas() > 0 && isSupported(Camera.Parameters.FOCUS_MODE_AUTO, p.getSupportedFocusModes());
    }

    public static boolean supportsMeteringAreas(Camera.Parameters p) {
        return p.getMaxNumMeteringAreas() > 0;
    }

    public static boolean supportsAutoExposureLock(Camera.Parameters p) {
        return p.isAutoExposureLockSupported();
    }

    public static boolean supportsAutoWhiteBalanceLock(Camera.Parameters p) {
        return p.isAutoWhiteBalanceLockSupported();
    }
}
