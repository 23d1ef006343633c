package app.camera;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.cytalin.camerasdk.ui.CameraUi;

import c5.PreferenceStore;
import i5.CameraUtil;

import java.util.List;

/**
 * Focus of the still camera: picks the focus mode, runs the autofocus a shot needs before the
 * capture (the shutter half-press starts it, the shot waits for its result), and shows the
 * result on the UI's focus indicator.
 */
public class FocusManager {

    public interface Listener {
        void onAutoFocusStart();

        void onAutoFocusCancelled();

        boolean capture();

        void onFocusParametersChanged();
    }

    /**
     * SNAP_ON_FINISH means a focus run is going and a shot is waiting for it. SUCCESS and FAIL
     * keep the result until unlockFocus, a finished capture or a preview stop.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_FOCUSING = 1;
    private static final int STATE_FOCUSING_SNAP_ON_FINISH = 2;
    private static final int STATE_SUCCESS = 3;
    private static final int STATE_FAIL = 4;

    private final String[] defaultFocusModes;
    private final Listener listener;
    private final CameraUi ui;
    private Camera.Parameters parameters;
    private int state = STATE_IDLE;
    private String focusOverride;
    private boolean aeAwbLock;
    private boolean frontFacing;
    private int displayOrientation;
    private int previewWidth;
    private int previewHeight;
    private Rect previewRect;

    /**
     * preferences and looper are not kept.
     */
    public FocusManager(PreferenceStore preferences, String[] defaultFocusModes, Camera.Parameters parameters,
                        Listener listener, boolean frontFacing, Looper looper, CameraUi ui) {
        this.defaultFocusModes = defaultFocusModes;
        this.parameters = parameters;
        this.listener = listener;
        this.frontFacing = frontFacing;
        this.ui = ui;
    }

    /** Touch focus is not offered: the driver picks the areas. */
    public List<Camera.Area> getFocusAreas() {
        return null;
    }

    public List<Camera.Area> getMeteringAreas() {
        return null;
    }

    /** The override when set, else the first default mode the camera supports. */
    public String getFocusMode() {
        if (focusOverride != null) {
            return focusOverride;
        }
        for (String mode : defaultFocusModes) {
            if (CameraUtil.isSupported(mode, parameters.getSupportedFocusModes())) {
                return mode;
            }
        }
        // When the camera supports none of the defaults, its current focus mode is used.
        return parameters.getFocusMode();
    }

    public boolean isAutoLockEnabled() {
        return aeAwbLock;
    }

    public boolean isBusy() {
        return state == STATE_FOCUSING || state == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /** A shot is waiting for the running autofocus. */
    public boolean isFocusLocked() {
        return state == STATE_FOCUSING_SNAP_ON_FINISH;
    }

    /** The shot: at once when no autofocus is needed or it has finished, else after it. */
    public void lockFocusForCapture() {
        // A failed focus still takes the shot.
        if (!needAutoFocus() || state == STATE_SUCCESS || state == STATE_FAIL) {
            capture();
        } else if (state == STATE_FOCUSING) {
            state = STATE_FOCUSING_SNAP_ON_FINISH;
        } else if (state == STATE_IDLE) {
            // autoFocus sets FOCUSING. The state is then raised so that the result triggers the
            // shot.
            autoFocus();
            state = STATE_FOCUSING_SNAP_ON_FINISH;
        }
    }

    /** Shutter released: the autofocus started or finished for it is let go. */
    public void unlockFocus() {
        // A shot that is waiting (SNAP_ON_FINISH) is not cancelled here.
        if (needAutoFocus() && (state == STATE_FOCUSING || state == STATE_SUCCESS || state == STATE_FAIL)) {
            listener.onAutoFocusCancelled();
            aeAwbLock = false;
            state = STATE_IDLE;
            show(false, false);
        }
    }

    /** Shutter half-pressed. */
    public void startAutoFocus() {
        // A result already kept is reused and no new focus run is started.
        if (needAutoFocus() && state != STATE_SUCCESS && state != STATE_FAIL) {
            autoFocus();
        }
    }

    public void onAutoFocusResult(boolean focused, View target) {
        // Results that arrive in any other state, e.g. after unlockFocus or a preview stop, are
        // ignored.
        if (state == STATE_FOCUSING_SNAP_ON_FINISH) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            // The result is shown on the view the caller passes, not on the UI's own indicator.
            showOn(target, focused);
            capture();
        } else if (state == STATE_FOCUSING) {
            state = focused ? STATE_SUCCESS : STATE_FAIL;
            showOn(target, focused);
        }
    }

    public void onCameraClosed() {
        onPreviewStopped();
    }

    public void onCaptureFinished() {
        // Clears the kept result, so the next shot focuses again.
        state = STATE_IDLE;
        show(false, false);
    }

    public void onPreviewStarted() {
        // Leaves the exposure and white-balance lock as it is; only a preview stop clears it.
        state = STATE_IDLE;
    }

    public void onPreviewStopped() {
        state = STATE_IDLE;
        aeAwbLock = false;
        show(false, false);
    }

    public void onSurfaceSizeChanged(int width, int height) {
        setPreviewSize(width, height);
    }

    public void release() {
        onPreviewStopped();
    }

    public void resetTouchFocus() {
        show(false, false);
    }

    public void setAutoFocusMoving(boolean moving) {
        show(moving, false);
    }

    public void setDisplayOrientation(int displayOrientation) {
        this.displayOrientation = displayOrientation;
    }

    /** false releases the exposure and white-balance lock. */
    public void setFocusIdle(boolean lock) {
        // true keeps exposure and white balance locked, and isAutoLockEnabled reports it.
        aeAwbLock = lock;
    }

    public void setFocusOverride(String focusMode) {
        focusOverride = focusMode;
    }

    public void setFrontFacing(boolean frontFacing) {
        this.frontFacing = frontFacing;
    }

    public void setInitialParameters(Camera.Parameters parameters) {
        this.parameters = parameters;
    }

    public void setPreviewRect(Rect previewRect) {
        this.previewRect = previewRect;
    }

    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    private boolean needAutoFocus() {
        String mode = getFocusMode();
        // Only auto and macro need an explicit focus run. Every other mode shoots at once.
        return Camera.Parameters.FOCUS_MODE_AUTO.equals(mode) || Camera.Parameters.FOCUS_MODE_MACRO.equals(mode);
    }

    private void autoFocus() {
        listener.onAutoFocusStart();
        state = STATE_FOCUSING;
        show(true, false);
    }

    /** The focus indicator: shown while focusing, activated once focused. */
    private void show(boolean visible, boolean focused) {
        View indicator = ui.getAutoFocusTarget();
        indicator.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        indicator.setActivated(focused);
    }

    private void showOn(View target, boolean focused) {
        target.setVisibility(View.VISIBLE);
        target.setActivated(focused);
    }

    private void capture() {
        // The state goes back to IDLE only when the listener took the shot. Otherwise the result
        // stays, and the next lockFocusForCapture tries to capture again at once.
        if (listener.capture()) {
            state = STATE_IDLE;
        }
    }
}
