/*
 * Runs one camera-device session for an Android capture screen: it reads the launching intent,
 * opens the device, pushes preview and picture parameters, runs the preview, reacts to shutter,
 * focus and countdown events, and then saves the JPEG or hands it back to the calling app. The
 * intended order is initialize once, then onResume, which leads to runResumeTasks and
 * prepareCamera (open, load capabilities, updateCameraParameters, startPreview) and then
 * initializeFirstTime or initializeSecondTime; onPause stops the preview and closes the device.
 * The shared cameraState field gates which events are accepted, and setCameraState also turns the
 * shutter button on or off. Device callbacks and delayed work run through MainHandler on the
 * thread that built the controller. Parameter changes collect as bit flags in pendingUpdateFlags
 * and are applied at once, or retried while the camera is busy.
 */
package app.camera;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.media.CameraProfile;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.cytalin.camerasdk.R;
import com.cytalin.camerasdk.data.CameraFlavor;
import com.cytalin.camerasdk.data.ChoiceSet;
import com.cytalin.camerasdk.ui.CameraRootView;
import com.cytalin.camerasdk.ui.CameraUi;
import com.cytalin.camerasdk.ui.CountDownView;
import com.cytalin.camerasdk.ui.ShutterButton;

import b5.AdaptState;
import b5.CameraSdk;
import b5.ParameterHelper;
import c5.PreferenceStore;
import app.camera.error.CameraErrorListener;
import e5.ExifData;
import e5.ExifTag;
import e5.ExifTagValue;
import i5.CameraUtil;
import i5.ExifHelper;
import i5.Features;
import i5.StorageUtil;
import util.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

/**
 * Implements the UI, shutter, countdown, focus-manager, preference and camera-error listener
 * interfaces, so each of those sources calls back into this one object, and all of them share its
 * state fields.
 */
public class CameraController implements
        CameraEvents,
        ShutterButton.Listener,
        CountDownView.Listener,
        FocusManager.Listener,
        CameraFlavor.Listener, CameraApi.ErrorListener {

    public static final String logTag = "j";

    /**
     * Key whose stored value saveCameraId overwrites with the decimal camera id when the camera is
     * switched.
     */
    private static final String pref_camera_id_key = "pref_camera_id_key";

    /**
     * The stored countdown is a string that onShutterButtonClick parses with Integer.parseInt, so
     * a value that is not a number throws NumberFormatException there; a value of 0 or less means
     * no countdown.
     */
    private static final String pref_camera_timer_key = "pref_camera_timer_key";
    private static final String pref_camera_timer_sound_key = "pref_camera_timer_sound_key";
    private static final String pref_camera_flashmode_key = "pref_camera_flashmode_key";
    /**
     * resetExposureSetting writes "0" under this key on every initialize and every resume, so
     * exposure compensation starts from zero each session.
     */
    private static final String pref_camera_exposure_key = "pref_camera_exposure_key";

    // Camera states
    private static final int PREVIEW_STOPPED = 0;
    /**
     * IDLE is the only state that setCameraState uses to enable the shutter button;
     * PREVIEW_STOPPED, FOCUSING, SNAPSHOT_IN_PROGRESS and SWITCHING_CAMERA disable it.
     */
    private static final int IDLE = 1;
    private static final int FOCUSING = 2;
    private static final int SNAPSHOT_IN_PROGRESS = 3;
    private static final int SWITCHING_CAMERA = 4;
    /**
     * The failure callbacks assign PREVIEW_NO_DEVICE straight to cameraState without calling
     * setCameraState, so the shutter button keeps whatever enabled state it had before.
     */
    private static final int PREVIEW_NO_DEVICE = 5;

    // Handler messages
    private static final int MSG_SETUP_PREVIEW = 1;
    private static final int MSG_ON_OPEN_CAMERA_FAILED = 3;
    private static final int MSG_ON_OPEN_CAMERA_DONE = 4;
    private static final int MSG_CAMERA_DISABLED = 5;
    private static final int MSG_CHECK_DISPLAY_ROTATION = 7;
    private static final int MSG_CLEAR_SCREEN_DELAY = 8;
    private static final int MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE = 9;
    private static final int MSG_SWITCH_DONE = 11;
    /**
     * MainHandler answers the START code by reporting the adapt version and passing itself along,
     * and answers the FINISH code by calling onCameraOpened.
     */
    private static final int MSG_CHECK_ADAPT_VERSION_START = 5001;
    private static final int MSG_CHECK_ADAPT_VERSION_FINISH = 5002;

    // Parameter update flags
    private static final int UPDATE_PARAM_INITIALIZE = 1;
    private static final int UPDATE_PARAM_ZOOM = 2;
    private static final int UPDATE_PARAM_PREFERENCE = 4;
    private static final int UPDATE_PARAM_FOCUS = 8;
    /**
     * -1 has every bit set, so every (updateSet & flag) test in updateCameraParameters passes; a
     * mix such as PREFERENCE|FOCUS = 4|8 = 12 runs only those two steps.
     */
    private static final int UPDATE_PARAM_ALL = -1;

    /**
     * Both onShutterButtonClick and hasEnoughStorageForCapture compare remaining storage against
     * this byte count; exactly 50,000,000 bytes left already counts as too little.
     */
    private static final long STORAGE_LOW_BYTES_FOR_PHOTO = 50000000L;

    public Activity activity;
    public Context context;
    public PreferenceStore preferenceStore;
    /**
     * -1 means no switch is pending; onCameraSwitchRequested ignores new requests until
     * switchCamera has copied this into cameraId and reset it.
     */
    public int pendingCameraId = -1; // The camera id to which we are about to switch.
    public int cameraId;
    public boolean firstTimeInitialized;
    public OrientationListener orientationListener;
    public boolean paused;
    public boolean captureIntent;       // those from MediaStore.ACTION_IMAGE_CAPTURE and MediaStore.ACTION_VIDEO_CAPTURE
    public boolean imageCaptureIntent;  // those from MediaStore.ACTION_IMAGE_CAPTURE only, excluding MediaStore.ACTION_VIDEO_CAPTURE
    public boolean secureCamera;
    public boolean fromCosModule;
    public Uri saveUri;
    public String cropExtra;
    public Uri captureUri;
    public CameraUi cameraUi;
    public ChoiceSet cameraPreferences;
    public LocationRecorder locationRecorder;

    /**
     * Stays -1 (off) unless set elsewhere; when it is 0 or more, onPictureTaken adds a make tag
     * and an orientation tag with this value to the EXIF data it read.
     */
    public int jpegOrientationOverride = -1;
    /**
     * Starts at -1, which matches no state constant, so canAcceptCapture is false until the
     * preview is stopped or goes idle, and parameter updates queued before then are deferred.
     */
    public int cameraState = -1;
    public ContentResolver contentResolver;
    public FocusManager focusManager;
    /**
     * Read from the quick-capture intent extra; for an image-capture intent it makes
     * onPictureTaken call onCaptureDone directly instead of showing the review UI.
     */
    public boolean quickCapture;
    /**
     * Last JPEG kept for image-capture intents so that onCaptureDone can crop, write or return it;
     * cleared at the start of each capture and in onPause.
     */
    public byte[] jpegData;
    /**
     * Set when a shutter click arrives while focus is locked or a snapshot is running;
     * startPreview replays the click once the preview is idle again.
     */
    public boolean snapshotOnIdle = false;
    public ContentProviderClient mediaProviderClient;
    public boolean meteringAreasSupported;
    public boolean autoExposureLockSupported;
    public boolean autoWhiteBalanceLockSupported;
    public boolean continuousPictureSupported;

    public CameraRootView rootView;
    /**
     * The callback and latency fields hold System.currentTimeMillis values or differences of them
     * and are only used for logging; previewStartTime alone uses SystemClock.uptimeMillis.
     */
    public long shutterCallbackTime;
    public long postViewCallbackTime;
    public long rawCallbackTime;
    public long captureStartTime;
    public long autoFocusTime;
    public long shutterLag;
    public long pictureTakenTime;
    public long postViewDelay;
    public long pictureToJpegDelay;
    public long jpegCallbackFinishTime;
    public long previewStartTime;
    public long shutterStartTime;

    // =======> Camera Device <========
    public Camera.Parameters parameters;
    /**
     * Snapshot read by loadCameraCapabilities; the support flags, FocusManager and the preference
     * set are built from it, while parameters is the working copy that gets edited and pushed.
     */
    public Camera.Parameters initialParameters;
    public CameraApi.Proxy cameraDevice;
    /**
     * Bit set of UPDATE_PARAM_* flags still to apply; queueParameterUpdate ORs new flags in and
     * clears the set once it has been applied or dropped.
     */
    public int pendingUpdateFlags;
    public boolean focusAreasSupported;
    /**
     * Null when focus-move callbacks are unsupported; setAutoFocusCallback is only reached under
     * the same feature test, so this null is never registered.
     */
    public final FocusMovingCallback focusMovingCallback = Features.supportsFocusCallback ? new FocusMovingCallback() : null;

    public boolean frontFacing;
    public boolean cameraDisabled;
    /**
     * Only prepareCamera sets this, after the first full parameter push; until then startPreview
     * returns without doing anything.
     */
    public boolean parametersReady = false;
    /**
     * This flag and cameraDisabled make runResumeTasks return before opening the device, so a
     * failed or disabled camera is not retried on resume.
     */
    public boolean openCameraFailed;

    // ======> Handler <======
    public MainHandler mMainHandler = new MainHandler();

    public long initTime;

    public CameraErrorListener errorCallback;

    // ======> Camera Property <======
    public int zoomValue;
    public int orientation;
    public final PostViewCallback postViewCallback = new PostViewCallback();
    public final RawCallback rawCallback = new RawCallback();
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    /**
     * Holds -1 until the first sensor reading; updateOrientation rounds each new reading with
     * CameraUtil.roundOrientation, which also receives the previous rounded value.
     */
    public int naturalOrientation = -1; // last known device orientation, rounded
    public int displayRotation; // current rotation orientation of activity window
    public int displayOrientation;
    public int cameraDisplayOrientation;
    /**
     * Written only by captureWithCallBack, which records the rotation it pushed to the device.
     */
    public int lastCaptureRotation; // last time of setRotation()

    /**
     * exifOrientation is what the JPEG's EXIF reports and jpegRotation the value computed from
     * facing and device orientation; onCaptureDone rewrites the EXIF only when the two differ.
     */
    public int exifOrientation;
    public int jpegRotation;
    public int captureRotation;
    public String sceneMode;

    /**
     * FIFO of name/timestamp pairs, one added per capture and taken per JPEG callback; created in
     * initializeFirstTime or initializeSecondTime and set to null in onPause.
     */
    public PendingCaptureQueue pendingCaptures;
    /**
     * Picture listener supplied through setPictureCallback and used only by captureWithCallBack.
     */
    public CameraApi.PictureListener pictureCallback;

    /**
     * Shutter listener that measures shutter lag and, when force is true, shows the capture
     * feedback on the UI thread.
     */
    public final class ShutterCallback implements CameraApi.ShutterListener {
        public boolean force;

        public ShutterCallback(boolean force) {
            this.force = force;
        }

        @Override
        public void onShutter(CameraApi.Proxy cameraProxy) {
            if (Logger.DEBUG) Logger.i(logTag, "[onShutter] CameraProxy = " + cameraProxy);

            shutterCallbackTime = System.currentTimeMillis();
            // Time from the capture request to the shutter event; for example a captureStartTime
            // of 1000 and a shutter at 1180 give 180 ms.
            shutterLag = shutterCallbackTime - captureStartTime;
            if (Logger.DEBUG) Logger.d(logTag, "mShutterLag = " + shutterLag + "ms");

            // runOnUiThread runs the feedback at once when already on the UI thread and posts it
            // there otherwise, so the UI is only touched from that thread.
            if (force) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showShutterFeedback();
                    }
                });
            }
        }
    }

    /**
     * Records when the post-view frame arrived; PictureCallback checks whether this time is
     * non-zero to choose between the post-view and raw timestamps.
     */
    public final class PostViewCallback implements CameraApi.PictureListener {
        @Override
        public void onPictureTaken(byte[] data, CameraApi.Proxy cameraProxy) {
            postViewCallbackTime = System.currentTimeMillis();
            if (Logger.DEBUG) Logger.i(logTag, "mShutterToPostViewCallbackTime = " + (postViewCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    public final class RawCallback implements CameraApi.PictureListener {
        @Override
        public void onPictureTaken(byte[] data, CameraApi.Proxy cameraProxy) {
            rawCallbackTime = System.currentTimeMillis();
            if (Logger.DEBUG) Logger.i(logTag, "mShutterToRawCallbackTime = " + (rawCallbackTime - shutterCallbackTime) + "ms");
        }
    }

    /**
     * Handles the device's autofocus result: results arriving after pause are dropped, otherwise
     * the state goes back to IDLE (re-enabling the shutter) before the focus manager sees the
     * result.
     */
    public final class AutoFocusCallback implements CameraApi.AutoFocusListener {
        @Override
        public void onAutoFocus(
                boolean focused, CameraApi.Proxy cameraProxy) {
            if (paused) {
                Logger.w(logTag, "[onAutoFocus] is mPaused, do return");
                return;
            }

            // Measured from shutterStartTime, which onAutoFocusStart sets right before asking the
            // device to focus.
            autoFocusTime = System.currentTimeMillis() - shutterStartTime;
            if (Logger.DEBUG) Logger.i(logTag, "[onAutoFocus] focused = " + focused + ", mAutoFocusTime = " + autoFocusTime + "ms");

            setCameraState(IDLE);
            focusManager.onAutoFocusResult(focused, cameraUi.getAutoFocusTarget());
        }
    }

    public boolean shutterPending = false;

    @Override
    public void onSharedPreferenceChanged() {
        // ignore the events after "onPause()"
        if (paused) {
            return;
        }

        locationRecorder.setEnabled(false);
        queueParameterUpdate(UPDATE_PARAM_PREFERENCE);
    }

    /**
     * Forwards start and stop of continuous-focus lens movement to the focus manager; only
     * registered while the focus mode is continuous-picture.
     */
    public final class FocusMovingCallback implements CameraApi.FocusMovingListener {
        @Override
        public void onAutoFocusMoving(boolean start, CameraApi.Proxy cameraProxy) {
            if (Logger.DEBUG) Logger.i(logTag, "[onAutoFocusMoving] moving = " + start + ", mAutoFocusTime = " + autoFocusTime);

            focusManager.setAutoFocusMoving(start);
        }
    }

    /**
     * JPEG listener for one capture; it keeps the location that was written into the parameters
     * for that shot.
     */
    public final class PictureCallback implements CameraApi.PictureListener {
        public Location location;

        public PictureCallback(Location location) {
            this.location = location;
        }

        @Override
        public void onPictureTaken(final byte[] originalJpegData, final CameraApi.Proxy cameraProxy) {
            if (Logger.DEBUG) Logger.i(logTag, "[onPictureTaken] jpegData:" + originalJpegData + ", size = " + (originalJpegData == null ? 0 : originalJpegData.length));

            // The in-progress flag is set before the pause check, so it is raised even when the
            // rest of the callback is skipped.
            cameraUi.setPictureInProgress(true);

            if (paused) {
                Logger.w(logTag, "[onPictureTaken] is Paused, return");
                return;
            }

            // For an image capture intent no new preview is needed, so stop it here.
            if (imageCaptureIntent) {
                if (Logger.DEBUG) Logger.d(logTag, "[onPictureTaken] is mIsImageCaptureIntent, invoke stopPreview");
                stopPreview();
            }

            // If capture reset postViewCallbackTime to 0 and no post-view arrived, the raw time is
            // used; for example shutter 1000, post-view 1150 and JPEG 1400 give delays of 150 ms
            // and 250 ms.
            pictureTakenTime = System.currentTimeMillis();
            if (postViewCallbackTime != 0) {
                postViewDelay = postViewCallbackTime - shutterCallbackTime;
                pictureToJpegDelay = pictureTakenTime - postViewCallbackTime;
            } else {
                postViewDelay = rawCallbackTime - shutterCallbackTime;
                pictureToJpegDelay = pictureTakenTime - rawCallbackTime;
            }
            if (Logger.DEBUG) Logger.i(logTag, "mPictureDisplayedToJpegCallbackTime = " + pictureToJpegDelay + "ms");

            focusManager.onCaptureFinished();

            // In normal mode the preview is restarted before the JPEG is processed; the state is
            // still SNAPSHOT_IN_PROGRESS here, so startPreview first stops the old preview and
            // then ends in IDLE.
            if (!imageCaptureIntent) {
                // Normal camera mode
                if (Logger.DEBUG) Logger.d(logTag, "[onPictureTaken] not mIsImageCaptureIntent, invoke -> setupPreview()");
                setupPreview();
            }

            ExifData exif = ExifHelper.readExif(originalJpegData);

            int orientation = ExifHelper.getOrientation(exif);
            exifOrientation = orientation;

            if (Logger.DEBUG) Logger.d(logTag, "[onPictureTaken] before check Exif, orientation = " + orientation + ", naturalOrientation = " + naturalOrientation);

            // The adjusted orientation depends on the EXIF value, the lens facing and the last
            // rounded device orientation.
            jpegRotation = ParameterHelper.computeExifOrientation(frontFacing, orientation, naturalOrientation);
            if (Logger.DEBUG) Logger.d(logTag, "[onPictureTaken] after check Exif, adjustExifOrientation = " + jpegRotation);

            // When jpegRotation and exifOrientation are equal, orientation already holds that
            // value, so after this line orientation equals jpegRotation in both cases.
            orientation = (jpegRotation != exifOrientation) ? jpegRotation : orientation;

            if (!imageCaptureIntent) {
                // Pairs this JPEG with the oldest queued capture; the pairing relies on JPEG
                // callbacks arriving in the same order as the capture requests.
                PendingCaptureQueue.Entry entry = pendingCaptures.takeNext();
                String title = (entry == null) ? null : entry.name;
                long date = (entry == null) ? -1 : entry.timestamp;

                // A non-null captureUri adds a "DEBUG_" prefix to the title; a missing queue entry
                // gives a null title and date -1.
                String pictureTitle = ((captureUri != null) && (title != null)) ? "DEBUG_" + title : title;
                // With no queued entry, the mismatch is only logged and the image is still saved
                // below with the computed orientation.
                if (pictureTitle == null) {
                    Logger.w(logTag, "Unbalanced name/data pair");
                } else {
                    // An entry without its own timestamp falls back to the start time of the most
                    // recent capture.
                    if (date == -1) {
                        date = captureStartTime;
                    }
                    if (jpegOrientationOverride >= 0) {
                        ExifTag makeTag = exif.buildTag(ExifData.TAG_MAKE, "M");
                        ExifTag orientationTag = exif.buildTag(ExifData.TAG_ORIENTATION, new ExifTagValue(jpegOrientationOverride, 1L));
                        exif.addTag(makeTag);
                        exif.addTag(orientationTag);
                    }
                }
                // Save image.
                cameraUi.saveImage(originalJpegData, orientation, frontFacing);
            } else {
                // Image-capture intent path: the bytes are kept for onCaptureDone, and quick
                // capture skips the review step so the result goes back to the caller immediately.
                jpegData = originalJpegData;
                if (!quickCapture) {
                    cameraUi.returnImage(originalJpegData, orientation, frontFacing);
                } else {
                    onCaptureDone();
                }
            }

            // A duration, not a timestamp; pictureTakenTime is cleared afterwards so the next
            // capture starts from 0.
            jpegCallbackFinishTime = System.currentTimeMillis() - pictureTakenTime;
            if (Logger.DEBUG) Logger.i(logTag, "mJpegCallbackFinishTime = " + jpegCallbackFinishTime + "ms");

            pictureTakenTime = 0;
        }
    }

    /**
     * Keeps the last known device orientation; readings marked ORIENTATION_UNKNOWN are skipped so
     * a flat-held phone keeps its previous value.
     */
    public final class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int newOrientation) {
            // We keep the last known orientation. So if the user
            // first orient the camera then point the camera to floor or
            // sky, we still have the correct orientation.
            if (newOrientation == ORIENTATION_UNKNOWN)
                return;
            // orientation keeps the raw degrees while updateOrientation stores the rounded value
            // in naturalOrientation, which is what the capture paths use.
            orientation = newOrientation;
            updateOrientation(newOrientation);
        }
    }

    /**
     * Capture variant that uses the listener from setPictureCallback and passes no shutter, raw or
     * post-view listeners; rotation, location and display orientation are only changed when
     * stopPreviewForRetake is true. Returns false without a device or while a snapshot or switch
     * is running.
     */
    public boolean captureWithCallBack(boolean stopPreviewForRetake) {
        if (Logger.DEBUG) Logger.v(logTag, "[captureWithCallBack] + BEGIN");

        if (cameraDevice == null || cameraState == SNAPSHOT_IN_PROGRESS || cameraState == SWITCHING_CAMERA) {
            Logger.w(logTag, "mCameraDevice = " + cameraDevice);
            Logger.w(logTag, "mCameraState = " + cameraState);
            return false;
        }

        captureStartTime = System.currentTimeMillis();
        postViewCallbackTime = 0;
        jpegData = null;

        if (stopPreviewForRetake) {

            // Set rotation and gps data.
            int orientation = naturalOrientation;
            if (Logger.DEBUG)
                Logger.d(logTag, "[captureWithCallBack] natural orientation = " + orientation);

            // The rotation comes from the camera id and the last rounded device orientation.
            captureRotation = CameraUtil.computeCaptureRotation(cameraId, orientation);
            if (Logger.DEBUG)
                Logger.d(logTag, "[captureWithCallBack] setRotation = " + captureRotation);

            lastCaptureRotation = captureRotation;
            parameters.setRotation(lastCaptureRotation);
            cameraDevice.setParameters(parameters);

            Location location = locationRecorder.getCurrentLocation();
            CameraUtil.setLocation(parameters, location);
            cameraDevice.setParameters(parameters);

            cameraUi.setPictureInProgress(false);

            // Uses a fixed 90 degrees here rather than the cameraDisplayOrientation that
            // updateDisplayOrientation computes.
            cameraDevice.setDisplayOrientation(90);
        }

        cameraDevice.takePicture(mMainHandler, null, null, null, pictureCallback);
        // The queue entry shares captureStartTime with this request, and the SNAPSHOT_IN_PROGRESS
        // state disables the shutter until the preview is restarted.
        pendingCaptures.addCapture(captureStartTime);
        shutterPending = false;
        setCameraState(SNAPSHOT_IN_PROGRESS);
        if (Logger.DEBUG) Logger.v(logTag, "[captureWithCallBack] + END");
        return true;
    }

    /**
     * One-time setup after the first successful open; it does nothing once done or while paused,
     * and the flag is set last so that runResumeTasks then takes the initializeSecondTime branch.
     */
    public final void initializeFirstTime() {
        if (Logger.DEBUG) Logger.v(logTag, "[initializeFirstTime] + BEGIN");

        if (firstTimeInitialized || paused) {
            Logger.w(logTag, "mFirstTimeInitialized || mPaused, do return");
            return;
        }
        locationRecorder.setEnabled(false);

        ensureContentProviderClient();

        cameraUi.onFirstTimeSetup();

        pendingCaptures = new PendingCaptureQueue();

        registerIdleHandler();

        // Flag initialization to true so that other modules can decide what to do in onResume() call
        firstTimeInitialized = true;

        if (Logger.DEBUG) Logger.v(logTag, "[initializeFirstTime] + END");
    }

    /**
     * Returning false from queueIdle removes the handler after it runs once, so the storage
     * warm-up runs only at the first idle moment of the looper.
     */
    public final void registerIdleHandler() {
        // Tasks that can be done later.
        MessageQueue.IdleHandler handler = new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {
                StorageUtil.warmUp();
                return false;
            }
        };
        Looper.myQueue().addIdleHandler(handler);
    }

    /**
     * True when idle or stopped, or when the focus manager is busy and no switch is running; for
     * example FOCUSING with a busy focus manager gives true, while SWITCHING_CAMERA always gives
     * false.
     */
    public boolean canAcceptCapture() {
        return cameraState == IDLE ||
                cameraState == PREVIEW_STOPPED ||
                ((focusManager != null) && focusManager.isBusy() && (cameraState != SWITCHING_CAMERA));
    }

    /**
     * Acquired lazily and reused; onStop releases it and sets it back to null so the next
     * initialization acquires a new one.
     */
    public final void ensureContentProviderClient() {
        if (mediaProviderClient == null) {
            mediaProviderClient = contentResolver.acquireContentProviderClient(MediaStore.AUTHORITY);
        }
    }

    /**
     * Secure when the action is one of the two secure MediaStore actions, or when the boolean
     * extra "secure_camera" is true.
     */
    public final boolean isSecureCameraIntent() {
        String action = activity.getIntent().getAction();
        if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)) {
            return true;
        } else {
            return activity.getIntent().getBooleanExtra("secure_camera", false);
        }
    }

    @Override
    public boolean isImageCaptureIntent() {
        String action = activity.getIntent().getAction();
        return (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action));
    }

    /**
     * Any pending clear message is dropped first, so each call restarts a full 120000 ms window
     * before MainHandler clears the keep-screen-on flag.
     */
    public final void keepScreenOn() {
        if (mMainHandler.hasMessages(MSG_CLEAR_SCREEN_DELAY)) {
            mMainHandler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mMainHandler.sendEmptyMessageDelayed(MSG_CLEAR_SCREEN_DELAY, 120000);
    }

    public final void clearScreenOnFlag() {
        if (mMainHandler.hasMessages(MSG_CLEAR_SCREEN_DELAY)) {
            mMainHandler.removeMessages(MSG_CLEAR_SCREEN_DELAY);
        }
        activity.getWindow()
                .clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Runs on every resume after the first; a new queue replaces the one onPause set to null so
     * stale capture entries are not paired with new JPEGs.
     */
    public final void initializeSecondTime() {
        if (Logger.DEBUG) Logger.v(logTag, "[initializeSecondTime] + BEGIN");

        locationRecorder.setEnabled(false);

        pendingCaptures = new PendingCaptureQueue();

        cameraUi.onSecondTimeSetup(parameters);

        ensureContentProviderClient();

        if (Logger.DEBUG) Logger.v(logTag, "[initializeSecondTime] + END");
    }

    /**
     * Reached from MSG_ON_OPEN_CAMERA_DONE and MSG_CHECK_ADAPT_VERSION_FINISH; the preview view's
     * size is given to the focus manager before the settings UI is built.
     */
    public final void onCameraOpened() {
        if (cameraDevice == null) {
            Logger.w(logTag, "[onCameraOpened] mCameraDevice is null, do return");
            return;
        }

        if (cameraUi != null && focusManager != null) {
            View previewView = cameraUi.getPreviewView();
            int width = previewView.getWidth();
            int height = previewView.getHeight();
            if (Logger.DEBUG) Logger.d(logTag, "[onCameraOpened] width = " + width + ", height = " + height);
            focusManager.setPreviewSize(width, height);
        }

        setupCameraUi();
    }

    public CameraController() {
    }

    public void onPause() {
        if (Logger.DEBUG) Logger.d(logTag, "[onPause] + BEGIN");

        // Set first so that callbacks still in flight (autofocus, JPEG, preference changes, zoom)
        // see the pause and return early.
        paused = true;

        cameraUi.pauseUi();

        if (cameraDevice != null && cameraState != PREVIEW_STOPPED) {
            cameraDevice.cancelAutoFocus();
        }

        // The preview is stopped and the capture queue dropped before the device is closed.
        stopPreview();
        pendingCaptures = null;

        if (locationRecorder != null) {
            locationRecorder.setEnabled(false);
        }

        jpegData = null;
        // A null token removes every pending message and Runnable, including parameter retries,
        // the screen-off timer, rotation checks and a delayed secure-camera resume.
        mMainHandler.removeCallbacksAndMessages(null);

        closeCamera();

        clearScreenOnFlag();
        cameraUi.hideUi();

        // Clearing the pending id lets onCameraSwitchRequested accept requests again after resume.
        pendingCameraId = -1;
        if (focusManager != null) {
            focusManager.release();
        }

        cameraUi.onPauseComplete();

        orientationListener.disable();

        if (Logger.DEBUG) Logger.d(logTag, "[onPause] + END");
    }

    public void onDestroy() {
        if (Logger.DEBUG) {
            Logger.d(logTag, "[onDestory] + BEGIN");
            Logger.d(logTag, "[onDestory] + END");
        }

        // After this, any method that reads activity or context will fail, so nothing should call
        // into the controller past destroy.
        activity = null;
        context = null;
    }

    /**
     * Auto-exposure and auto-white-balance locks both follow the focus manager's lock state, and
     * are only written when the device reports support.
     */
    public final void updateAutoExposureLock() {
        if (autoExposureLockSupported) {
            parameters.setAutoExposureLock(focusManager.isAutoLockEnabled());
        }
    }

    public final void updateAutoWhiteBalanceLock() {
        if (autoWhiteBalanceLockSupported) {
            parameters.setAutoWhiteBalanceLock(focusManager.isAutoLockEnabled());
        }
    }

    public void onResume() {
        if (Logger.DEBUG) Logger.d(logTag, "[onResume] + BEGIN");

        paused = false;

        cameraUi.resumeUi();

        // A lock-screen launch defers the resume work by 50 ms through the handler; onPause
        // removes that Runnable if it has not run yet.
        if (secureCamera) {
            if (Logger.DEBUG) Logger.i(logTag, "On resume, from lock screen.");
            // Started from the lock screen: run the resume tasks after a short delay.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    runResumeTasks();
                }
            }, 50);
        } else {
            runResumeTasks();
        }

        orientationListener.enable();

        if (Logger.DEBUG) {
            Logger.d(logTag, "[onResume] from init to now, time cost = " + (System.currentTimeMillis() - initTime));
            Logger.d(logTag, "[onResume] + END");
        }
    }

    public void onStart() {
        if (Logger.DEBUG) Logger.d(logTag, "[onStart] + BEGIN");
        if (Logger.DEBUG) Logger.d(logTag, "[onStart] + END");
    }

    public void onStop() {
        if (Logger.DEBUG) Logger.d(logTag, "[onStop] + BEGIN");

        // Releases the media-provider client so it is not held while stopped;
        // ensureContentProviderClient acquires it again later.
        if (mediaProviderClient != null) {
            mediaProviderClient.release();
            mediaProviderClient = null;
        }

        if (Logger.DEBUG) Logger.d(logTag, "[onStop] + END");
    }

    @Override
    public void onPreviewSurfaceChanged(View v, int width, int height) {
        // Size changes are ignored until the first initialization is done and while no preview is
        // running or one is being captured or switched.
        if (paused || cameraDevice == null || !firstTimeInitialized ||
                cameraState == SNAPSHOT_IN_PROGRESS ||
                cameraState == SWITCHING_CAMERA ||
                cameraState == PREVIEW_STOPPED) {
            return;
        }
        if (focusAreasSupported || meteringAreasSupported) {
            focusManager.onSurfaceSizeChanged(width, height);
        }
    }

    @Override
    public void onSurfaceDestroyed() {
        if (cameraDevice == null) {
            return;
        }
        // With a texture preview the texture is detached from the device before the preview is
        // stopped.
        if (Features.useTexturePreview) {
            cameraDevice.setPreviewTexture(null);
        }
        stopPreview();
    }

    @Override
    public void onShutterButtonClick() {
        if (Logger.DEBUG) Logger.v(logTag, "[onShutterButtonClick] + BEGIN");

        // Clicks are dropped while paused, while the UI reports the shutter busy, during a switch,
        // and while the preview is stopped.
        if (paused || cameraUi.isShutterBusy() || cameraState == SWITCHING_CAMERA || cameraState == PREVIEW_STOPPED) {
            Logger.w(logTag, "mCameraState=" + cameraState);
            Logger.w(logTag, "mPaused=" + paused);
            return;
        }

        // Do not take the picture if there is not enough storage.
        if (StorageUtil.getRemainingStorage() <= STORAGE_LOW_BYTES_FOR_PHOTO) {
            Logger.w(logTag, "Not enough space or storage not ready. remaining=" + StorageUtil.getRemainingStorage());
            Toast.makeText(context, context.getString(R.string.cytalin_camera_sd_cannot_used), Toast.LENGTH_LONG).show();
            return;
        }

        if (Logger.DEBUG) Logger.d(logTag, "mCameraState = " + cameraState);

        // While focus is locked, or a snapshot is running, the click is remembered in
        // snapshotOnIdle and replayed by startPreview. Image-capture intents skip this deferral.
        if ((focusManager.isFocusLocked() || cameraState == SNAPSHOT_IN_PROGRESS) && !imageCaptureIntent) {
            snapshotOnIdle = true;
            Logger.w(logTag, "mSnapshotOnIdle = true, return");
            return;
        }

        // Set countdown timer.
        String savedTimer = preferenceStore.getDefaultPreferences().getString(pref_camera_timer_key, activity.getString(R.string.cytalin_camera_pref_camera_timer_default));

        String countDownSound = preferenceStore.getDefaultPreferences().getString(pref_camera_timer_sound_key, activity.getString(R.string.cytalin_camera_pref_camera_timer_sound_default));
        String soundOn = activity.getString(R.string.cytalin_camera_setting_on_value);
        boolean playSound = countDownSound.equals(soundOn);
        int seconds = Integer.parseInt(savedTimer);
        // Start the countdown timer or take picture.
        if (cameraUi.isCountDownRunning()) {
            cameraUi.cancelCountDown();
        }
        if (seconds > 0) {
            cameraUi.startCountDown(seconds, playSound);
        } else {
            snapshotOnIdle = false;
            focusManager.lockFocusForCapture();
        }

        if (Logger.DEBUG) Logger.v(logTag, "[onShutterButtonClick] + END");
    }

    /**
     * Press starts autofocus; release unlocks focus unless a countdown is running, which keeps
     * focus locked until onCountDownFinished.
     */
    @Override
    public void onShutterButtonFocus(boolean pressed) {
        if (Logger.DEBUG) Logger.v(logTag, "[onShutterButtonFocus] + BEGIN, pressed = " + pressed);

        if (paused || cameraUi.isShutterBusy() || cameraState == SNAPSHOT_IN_PROGRESS
                || cameraState == PREVIEW_STOPPED) {
            return;
        }

        // Do not do focus if there is not enough storage.
        if (pressed && !hasEnoughStorageForCapture()) {
            return;
        }

        if (pressed) {
            focusManager.startAutoFocus();
        } else { // Focus key up.
            if (!cameraUi.isCountDownRunning()) {
                focusManager.unlockFocus();
            }
        }

        if (Logger.DEBUG) Logger.v(logTag, "[onShutterButtonFocus] + END");
    }

    /**
     * New flags are ORed into the pending set; with no device the set is dropped, when the camera
     * can accept a capture all accumulated flags are applied, and otherwise one retry is scheduled
     * 1000 ms later.
     */
    public final void queueParameterUpdate(int updateSet) {
        pendingUpdateFlags |= updateSet;

        if (cameraDevice == null) {
            pendingUpdateFlags = 0;
            return;
        } else if (canAcceptCapture()) {
            updateCameraParameters(pendingUpdateFlags);
            pendingUpdateFlags = 0;
        } else {
            // At most one retry message is queued; for example PREFERENCE (4) arriving during a
            // snapshot and FOCUS (8) after it give 12, and the retry calls
            // queueParameterUpdate(0), which applies both or reschedules.
            if (!mMainHandler.hasMessages(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE)) {
                mMainHandler.sendEmptyMessageDelayed(MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE, 1000);
            }
        }
    }

    public final void updateCameraParametersInitialize() {

        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersInitialize] + BEGIN");

        // Reset the preview fps range.
        int[] fpsRange = CameraUtil.getFpsRange(parameters);
        // The range is only applied when CameraUtil returns a non-empty array, whose first two
        // entries are taken as minimum and maximum fps.
        if (fpsRange != null && fpsRange.length > 0) {
            parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        }

        parameters.set("recording-hint", "false");

        // Disable video stabilization.
        String vstabSupported = parameters.get("video-stabilization-supported");
        // Stabilization is only switched off when the device reports the string "true" for
        // support.
        if ("true".equals(vstabSupported)) {
            parameters.set("video-stabilization", "false");
        }

        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersInitialize] + END");
    }

    public final void updateCameraParametersZoom() {
        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersZoom] + BEGIN");

        // Set zoom.
        if (parameters.isZoomSupported()) {
            parameters.setZoom(zoomValue);
        }

        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersZoom] + END");
    }

    public final boolean updateCameraParametersPreference() {

        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersPreference] + BEGIN");

        // Exposure and white-balance locks and the focus and metering areas are copied from the
        // focus manager before sizes and modes are chosen.
        updateAutoExposureLock();
        updateAutoWhiteBalanceLock();
        updateFocusAreas();
        updateMeteringAreas();

        Point screenSize = CameraUtil.getScreenSize(activity, new Point());
        if (Logger.DEBUG) Logger.d(logTag, "screen size = " + screenSize);

        // The short side is treated as height and the long side as width; for example a 1080x2340
        // screen gives a target ratio of 2340/1080, about 2.17, unless the intent passes
        // "target-preview-ratio".
        int screenH = Math.min(screenSize.x, screenSize.y);
        int screenW = Math.max(screenSize.x, screenSize.y);

        float previewRatio = activity.getIntent().getFloatExtra("target-preview-ratio", (float) screenW / screenH);

        if (Logger.DEBUG) Logger.i(logTag, "targetHeight = " + screenH + ", targetWidght = " + screenW + ", targetRatio = " + previewRatio);

        // Set the supported preview size closest to the target ratio
        if (Logger.DEBUG) Logger.d(logTag, "===== Match Preview Size (BEGIN) ===== ");
        List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        Camera.Size optimalPreviewSize = CameraUtil.getOptimalPreviewSize(activity, supportedPreviewSizes, previewRatio);

        if (Logger.DEBUG) Logger.i(logTag, "optimalPreviewSize width = " + optimalPreviewSize.width + ", height = " + optimalPreviewSize.height);

        Camera.Size originalPreviewSize = parameters.getPreviewSize();

        if (Logger.DEBUG) Logger.i(logTag, "originPreviewSize width = " + originalPreviewSize.width + ", height = " + originalPreviewSize.height);

        // Only a size change goes to the device; with a texture preview on the handler's own
        // thread the preview is restarted through setupPreview, otherwise the parameters are
        // pushed directly.
        if (!originalPreviewSize.equals(optimalPreviewSize)) {
            if (Logger.DEBUG) Logger.d(logTag, "original != optimalSize, setPreviewSize");
            parameters.setPreviewSize(optimalPreviewSize.width, optimalPreviewSize.height);

            if (Features.useTexturePreview && mMainHandler.getLooper() == Looper.myLooper()) {
                if (Logger.DEBUG) Logger.d(logTag, "invoke -> setupPreview()");
                setupPreview();
            } else {
                cameraDevice.setParameters(parameters);
            }

            // The working copy is read back from the device so that later steps start from what
            // the device reports after the change.
            parameters = cameraDevice.getParameters();
        }

        // 修正预览框长宽比，保证预览图不变形
        int width = optimalPreviewSize.width;
        // Both sides are checked so the ratio never divides by zero; for example 1920x1080 gives
        // about 1.78, which the UI uses to size the preview.
        if (width != 0) {
            int height = optimalPreviewSize.height;
            if (height != 0) {
                float previewSizeRatio = (float) width / height;
                if (Logger.DEBUG) Logger.i(logTag, "previewSize Width = " + optimalPreviewSize.width + ", height = " + optimalPreviewSize.height + ", previewRatio = " + previewSizeRatio);
                cameraUi.setPreviewRatio(previewSizeRatio);
            }
        }
        if (Logger.DEBUG) Logger.d(logTag, "===== Match Preview Size (END) ===== ");

        if (Logger.DEBUG) Logger.d(logTag, "===== Match Picture Size (BEGIN) ===== ");

        List<Camera.Size> supportedPictureSize = parameters.getSupportedPictureSizes();

        // The picture size is chosen against the same target ratio as the preview, so the photo
        // matches the framed view; picRatio below is only logged.
        Camera.Size optimalPictureSize = CameraUtil.getOptimalPictureSize(activity, supportedPictureSize, previewRatio);
        if (Logger.DEBUG) Logger.i(logTag, "optimalPictureSize width = " + optimalPictureSize.width + ", height = " + optimalPictureSize.height);

        Camera.Size originalPictureSize = parameters.getPictureSize();
        if (Logger.DEBUG) Logger.i(logTag, "originPictureSize width = " + originalPictureSize.width + ", height = " + originalPictureSize.height);

        if (!optimalPictureSize.equals(originalPictureSize)) {
            if (Logger.DEBUG) Logger.d(logTag, "original != optimalSize, setPictureSize");
            parameters.setPictureSize(optimalPictureSize.width, optimalPictureSize.height);
        }

        Camera.Size targetPictureSize = parameters.getPictureSize();
        double picRatio = (double) targetPictureSize.width / targetPictureSize.height;
        if (Logger.DEBUG) {
            Logger.i(logTag, "picture size width = " + targetPictureSize.width + ", height = " + targetPictureSize.height + ", picRatio = " + picRatio);
            Logger.d(logTag, "===== Match Picture Size (END) ===== ");
        }

        activity.getString(R.string.cytalin_camera_setting_on_value);

        // Auto scene mode is forced when supported, with an immediate push and read-back;
        // otherwise the device's current mode is kept, and a null mode is treated as auto.
        sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
        if (CameraUtil.containsValue(Camera.Parameters.SCENE_MODE_AUTO, parameters.getSupportedSceneModes())) {
            if (!parameters.getSceneMode().equals(sceneMode)) {
                parameters.setSceneMode(sceneMode);
                cameraDevice.setParameters(parameters);
                parameters = cameraDevice.getParameters();
            }
        } else {
            sceneMode = parameters.getSceneMode();
            if (sceneMode == null) {
                sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
            }
        }

        // JPEG quality comes from the platform's high-quality encoding setting for this camera id.
        int jpegQuality = CameraProfile.getJpegEncodingQualityParameter(cameraId,
                CameraProfile.QUALITY_HIGH);
        parameters.setJpegQuality(jpegQuality);

        // Set exposure compensation
        int exposure = CameraPreferences.getSavedExposure(preferenceStore);
        int max = parameters.getMaxExposureCompensation();
        int min = parameters.getMinExposureCompensation();

        // A saved value outside the device's range is logged and not applied; for example a range
        // of -12..12 accepts 0, which resetExposureSetting stores on each resume.
        if (exposure >= min && exposure <= max) {
            parameters.setExposureCompensation(exposure);
        } else {
            Logger.e(logTag, "invalid exposure range: " + exposure);
        }

        // Set flash mode.
        if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
            String flashMode = preferenceStore.getCameraPreferences().getString(pref_camera_flashmode_key, activity.getString(R.string.cytalin_camera_pref_camera_flashmode_default));
            List<String> supportedFlash = ParameterHelper.getFlashModes(CameraHolder.getInstance().getActiveCameraInfo(), parameters);
            // A saved flash mode the device does not support leaves the current flash mode as it
            // is.
            if (CameraUtil.isSupported(flashMode, supportedFlash)) {
                parameters.setFlashMode(flashMode);
            } else if (ParameterHelper.getFallbackFlashMode(CameraHolder.getInstance().getActiveCameraInfo(), parameters) == null) {
                activity.getString(R.string.cytalin_camera_pref_camera_flashmode_no_flash);
            }
            focusManager.setFocusOverride(null);
            parameters.setFocusMode(focusManager.getFocusMode());
        } else {
            focusManager.setFocusOverride(parameters.getFocusMode());
        }

        // The focus-move listener is kept in step with the focus mode just chosen, but only on
        // devices with continuous-picture focus and focus callbacks.
        if (continuousPictureSupported && Features.supportsFocusCallback) {
            setAutoFocusCallback();
        }

        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersPreference] + END");
        return false;
    }

    /**
     * Registers the focus-move listener on the main handler in continuous-picture mode and clears
     * it in any other mode.
     */
    public final void setAutoFocusCallback() {
        if (parameters.getFocusMode().equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            cameraDevice.setFocusMoveCallback(mMainHandler, focusMovingCallback);
        } else {
            cameraDevice.setFocusMoveCallback(null, null);
        }
    }

    @Override
    public void onCaptureDone() {

        if (Logger.DEBUG) Logger.v(logTag, "[onCaptureDone] + BEGIN");

        if (paused) {
            return;
        }

        byte[] data = jpegData;

        // The JPEG goes to the private file "crop-temp", which is deleted first so old content is
        // never reused; any open or write error cancels the request and finishes.
        if (cropExtra != null) {
            if (Logger.DEBUG) Logger.d(logTag, "[onCaptureDone] Save the image to a temp file and invoke the cropper");

            Uri tempUri = null;
            FileOutputStream tempStream = null;
            try {
                File path = activity.getFileStreamPath("crop-temp");
                path.delete();
                tempStream = activity.openFileOutput("crop-temp", Context.MODE_PRIVATE);
                tempStream.write(data);
                tempStream.close();
                tempUri = Uri.fromFile(path);
            } catch (FileNotFoundException e) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            } catch (IOException e) {
                activity.setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            } finally {
                CameraUtil.closeQuietly(tempStream);
            }

            Bundle newExtras = new Bundle();
            // A crop value of "circle" adds the circle flag; the cropper writes to saveUri when
            // one was given and otherwise returns the data itself.
            if (cropExtra.equals("circle")) {
                newExtras.putString("circleCrop", "true");
            }
            if (saveUri != null) {
                newExtras.putParcelable(MediaStore.EXTRA_OUTPUT, saveUri);
            } else {
                newExtras.putBoolean("return-data", true);
            }

            Intent cropIntent = new Intent("com.android.camera.action.CROP");
            cropIntent.setData(tempUri);
            cropIntent.putExtras(newExtras);
            // The cropper answers the app that asked for the picture.
            cropIntent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            activity.startActivity(cropIntent);
            activity.finish();
        } else {
            if (Logger.DEBUG) Logger.d(logTag, "[onCaptureDone] return to SaveUri or scaled down version to extras");

            if (saveUri != null) {

                byte[] finalData = data;
                // Front-camera bytes are rotated by jpegRotation unless the SDK is set to keep the
                // front orientation.
                if (frontFacing && !CameraSdk.getInstance().keepFrontOrientation.booleanValue()) {
                    finalData = CameraUtil.rotateJpeg(data, jpegRotation);
                }
                // Refuses to write when the target resolves inside this app's own data directory;
                // that case and a failed write both cancel the request.
                if (!isInAppDataDir(saveUri.getPath())
                        && StorageUtil.writeFile(saveUri.getPath(), finalData, null)) {
                    // The EXIF orientation is rewritten only when the computed rotation differs
                    // from what the JPEG reported; for example 270 maps to ORIENTATION_ROTATE_270
                    // and any value outside 0/90/180/270 maps to normal. An IOException is only
                    // printed and the result stays OK.
                    if (jpegRotation != exifOrientation) {
                        ExifInterface exif;
                        try {
                            exif = new ExifInterface(saveUri.getPath());
                            switch (jpegRotation) {
                                case 0:
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                                    break;
                                case 90:
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
                                    break;
                                case 180:
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_180));
                                    break;
                                case 270:
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
                                    break;
                                default:
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
                                    break;
                            }
                            exif.saveAttributes();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                } else {
                    activity.setResult(Activity.RESULT_CANCELED);
                    activity.finish();
                }
            } else {
                ExifData exifData = ExifHelper.readExif(data);
                int orientation = ExifHelper.getOrientation(exifData);
                int adjustExifOrientation = ParameterHelper.computeExifOrientation(frontFacing, orientation, naturalOrientation);
                // Without an output Uri the JPEG is decoded down to about the size in the comment,
                // rotated by the computed orientation, and returned in the "data" extra.
                Bitmap bitmap = CameraUtil.rotateBitmap(CameraUtil.decodeJpeg(data, 50 * 1024), adjustExifOrientation); // 50KB
                activity.setResult(Activity.RESULT_OK, new Intent("inline-data").putExtra("data", bitmap));
                activity.finish();
            }
        }

        if (Logger.DEBUG) Logger.v(logTag, "[onCaptureDone] + END");
    }

    /**
     * Compares canonical paths so ".." and symlinks are resolved first; the separator suffix keeps
     * a sibling such as a directory named like the data dir plus "x" from counting as inside. Null
     * is not inside, and a canonicalization error counts as inside.
     */
    private boolean isInAppDataDir(String path) {
        if (path == null) {
            return false;
        }
        try {
            String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
        } catch (IOException e) {
            return true;
        }
    }

    @Override
    public void onCaptureRetake() {
        if (paused) {
            return;
        }
        cameraUi.resetForRetake();
        if (Logger.DEBUG) Logger.d(logTag, "[onCaptureRetake] invoke -> setupPreview()");
        setupPreview();
    }

    @Override
    public int onZoomChanged(int zoomValue) {
        // Not useful to change camera parameters when the surface is being
        // destroyed.
        if (paused) {
            return zoomValue;
        }

        this.zoomValue = zoomValue;
        if (parameters != null && cameraDevice != null) {
            parameters.setZoom(zoomValue);
            cameraDevice.setParameters(parameters);
            Camera.Parameters current = cameraDevice.getParameters();
            if (current != null) {
                zoomValue = current.getZoom();
            }
        }
        return zoomValue;
    }

    public Point getCameraUiSize() {
        return (cameraUi != null) ? cameraUi.getPreviewSize() : null;
    }

    /**
     * Listeners are detached before the device is released through the holder, using the secure
     * release variant for lock-screen launches; the state becomes PREVIEW_STOPPED and the focus
     * manager is told the camera closed.
     */
    public final void closeCamera() {
        if (Logger.DEBUG) Logger.v(logTag, "[closeCamera] + BEGIN");

        if (cameraDevice != null) {
            cameraDevice.setZoomChangeListener(null);

            if (Features.supportsFaceDetection) {
                cameraDevice.setFaceDetectionCallbacks(null, null);
            }

            cameraDevice.setErrorCallback(null);

            if (Logger.DEBUG) Logger.d(logTag, "do setPreviewDataCallback(null)");

            cameraDevice.setPreviewCallbacks(null, null, null);

            if (secureCamera) {
                CameraHolder.getInstance().releaseSecure();
            } else {
                CameraHolder.getInstance().release();
            }

            shutterPending = false;
            cameraDevice = null;
            setCameraState(PREVIEW_STOPPED);

            focusManager.onCameraClosed();
        }

        if (Logger.DEBUG) Logger.v(logTag, "[closeCamera] + END");
    }

    /**
     * For image-capture intents the output Uri and crop extra come from the intent extras; when
     * fromCosModule is set only the output Uri is read, replacing any value read before.
     */
    public final void readIntentExtras() {
        cameraUi.prepareIntentViews();
        if (imageCaptureIntent) {
            Bundle myExtras = activity.getIntent().getExtras();
            if (myExtras != null) {
                saveUri = myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
                cropExtra = myExtras.getString("crop");
            }
        }

        if (fromCosModule) {
            Bundle myExtras = activity.getIntent().getExtras();
            if (myExtras != null) {
                saveUri = myExtras.getParcelable(MediaStore.EXTRA_OUTPUT);
            }
        }
    }

    /**
     * Updates orientation when the window rotation differs from the stored one, then re-checks
     * every 1000 ms while less than 5000 ms of uptime have passed since previewStartTime, which
     * gives about five follow-up checks after prepareCamera.
     */
    public final void checkDisplayRotation() {
        if (CameraUtil.getDisplayRotation(activity) != displayRotation) {
            if (Logger.DEBUG) Logger.d(logTag, "invoke setDisplayOrientation()");
            updateDisplayOrientation();
        }

        // Check the display rotation at a slower rate in the first 5 seconds.
        if ((SystemClock.uptimeMillis() - previewStartTime) < 5000) {

            if (Logger.DEBUG) Logger.d(logTag, "invoke send MSG_CHECK_DISPLAY_ROTATION delay 1000");
            mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_DISPLAY_ROTATION, 1000);
        }
    }

    /**
     * Builds the preference set from the initial parameters, the current camera id and all camera
     * infos, loaded from the preference XML resource.
     */
    public final void initializePreferenceSet() {
        cameraPreferences = new CameraPreferences(activity, initialParameters, cameraId,
                CameraHolder.getInstance().getCameraInfos()).load(R.xml.cytalin_camera_camera_preferences);
    }

    /**
     * When a focus manager already exists it is only released, not rebuilt; frontFacing is
     * computed only when a new one is created.
     */
    public final void initializeFocusManager() {
        if (focusManager != null) {
            focusManager.release();
        } else {
            frontFacing = CameraHolder.getInstance().getCameraInfos()[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

            String[] defaultFocusModes = activity.getResources().getStringArray(
                    R.array.cytalin_camera_pref_camera_focusmode_default_array);
            focusManager = new FocusManager(
                    preferenceStore, defaultFocusModes, initialParameters,
                    this, frontFacing,
                    activity.getMainLooper(), cameraUi);
        }
    }

    /**
     * Stores the window rotation and the derived display orientation, then hands the orientation
     * to the UI, the focus manager and the device, skipping whichever of the last two is absent.
     */
    public final void updateDisplayOrientation() {
        displayRotation = CameraUtil.getDisplayRotation(activity);
        displayOrientation = CameraUtil.getDisplayOrientation(displayRotation, cameraId);
        cameraDisplayOrientation = displayOrientation;
        cameraUi.setCameraDisplayOrientation(displayOrientation);

        if (Logger.DEBUG) {
            Logger.d(logTag, "mOrientation = " + naturalOrientation);
            Logger.d(logTag, "mDisplayRotation = " + displayRotation);
            Logger.d(logTag, "mDisplayOrientation = " + displayOrientation);
            Logger.d(logTag, "mCameraDisplayOrientation = " + cameraDisplayOrientation);
        }

        if (focusManager != null) {
            focusManager.setDisplayOrientation(displayOrientation);
        }

        if (cameraDevice != null) {
            cameraDevice.setDisplayOrientation(cameraDisplayOrientation);
        }
    }

    /**
     * Capture feedback is shown only in normal mode, not for image-capture intents.
     */
    public final void showShutterFeedback() {
        if (!imageCaptureIntent) {
            cameraUi.showCaptureUi();
        }
    }

    /**
     * A NullPointerException from a UI that is not set up yet is logged instead of being thrown to
     * the caller.
     */
    public void onSimpleModeChanged(boolean isSimpleMode, boolean simpleHasSetFlash) {

        try {
            cameraUi.setSimpleMode(isSimpleMode, simpleHasSetFlash);
        } catch (NullPointerException e) {
            Logger.exception(logTag, "\u65e0\u6cd5\u8bbe\u7f6e\u6210\u7b80\u5355\u6a21\u5f0f, UI\u672a\u521d\u59cb\u5316", e);
        }
    }

    @Override
    public int getCameraState() {
        return cameraState;
    }

    /**
     * Stores the state and sets the shutter button: disabled for stopped, snapshot, focusing and
     * switching, enabled for idle, and unchanged for any other value.
     */
    public final void setCameraState(int state) {
        cameraState = state;
        switch (state) {
            case PREVIEW_STOPPED:
            case SNAPSHOT_IN_PROGRESS:
            case FOCUSING:
            case SWITCHING_CAMERA:
                cameraUi.setShutterEnabled(false);
                break;
            case IDLE:
                cameraUi.setShutterEnabled(true);
                break;
            default:
                break;
        }
    }

    /**
     * The steps run in a fixed order (initialize, zoom, preference, focus) and end in one push;
     * the preference and focus steps may already push and re-read the parameters part-way through.
     */
    public final void updateCameraParameters(int updateSet) {
        if (Logger.DEBUG) Logger.v(logTag, "[setCameraParameters] + BEGIN, updateSet = " + updateSet);

        if ((updateSet & UPDATE_PARAM_INITIALIZE) != 0) {
            updateCameraParametersInitialize();
        }

        if ((updateSet & UPDATE_PARAM_ZOOM) != 0) {
            updateCameraParametersZoom();
        }

        if ((updateSet & UPDATE_PARAM_PREFERENCE) != 0) {
            updateCameraParametersPreference();
        }

        if ((updateSet & UPDATE_PARAM_FOCUS) != 0) {
            updateCameraParametersFocus();
        }

        cameraDevice.setParameters(parameters);

        if (Logger.DEBUG) Logger.v(logTag, "[setCameraParameters] + END");
    }

    /**
     * Repeats the area and scene-mode handling of the preference step without touching sizes,
     * flash or exposure, so a focus change does not re-evaluate preview size.
     */
    public final boolean updateCameraParametersFocus() {
        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersFocus] + BEGIN");
        updateFocusAreas();
        updateMeteringAreas();

        sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
        if (CameraUtil.containsValue(Camera.Parameters.SCENE_MODE_AUTO, parameters.getSupportedSceneModes())) {
            if (!parameters.getSceneMode().equals(sceneMode)) {
                parameters.setSceneMode(sceneMode);
                cameraDevice.setParameters(parameters);
                parameters = cameraDevice.getParameters();
            }
        } else {
            sceneMode = parameters.getSceneMode();
            if (sceneMode == null) {
                sceneMode = Camera.Parameters.SCENE_MODE_AUTO;
            }
        }

        if (Camera.Parameters.SCENE_MODE_AUTO.equals(sceneMode)) {
            focusManager.setFocusOverride(null);
            parameters.setFocusMode(focusManager.getFocusMode());
        } else {
            focusManager.setFocusOverride(parameters.getFocusMode());
        }

        if (continuousPictureSupported && Features.supportsFocusCallback) {
            setAutoFocusCallback();
        }

        if (Logger.DEBUG) Logger.d(logTag, "[updateCameraParametersFocus] + END");
        return false;
    }

    /**
     * Areas are written only when supported; loadCameraCapabilities turns both kinds off for front
     * cameras.
     */
    public final void updateFocusAreas() {
        if (focusAreasSupported) {
            parameters.setFocusAreas(focusManager.getFocusAreas());
        }
    }

    public final void updateMeteringAreas() {
        if (meteringAreasSupported) {
            parameters.setMeteringAreas(focusManager.getMeteringAreas());
        }
    }

    @Override
    public void onFocusParametersChanged() {
        updateCameraParameters(UPDATE_PARAM_FOCUS);
    }

    @Override
    public void onPreviewSizeChanged(int width, int height) {
        if (Logger.DEBUG) Logger.d(logTag, "[onPreviewSizeChanged] width = " + width + ", height = " + height);
        if (focusManager != null) {
            focusManager.setPreviewSize(width, height);
        }
    }

    @Override
    public void onDisplayRotationChanged() {
        if (displayRotation != CameraUtil.getDisplayRotation(activity)) {
            updateDisplayOrientation();
        }
    }

    @Override
    public void onPreviewUIReady() {
        // With a texture preview, startPreview does all the setup. Otherwise the surface holder
        // is bound first, and the preview starts only if it is stopped.
        if (Features.useTexturePreview) {
            if (Logger.DEBUG) Logger.d(logTag, "[onPreviewUIReady] invoke -> startPreview()");
            startPreview();
        } else {
            if (cameraDevice == null) {
                Logger.w(logTag, "[onPreviewUIReady] mCameraDevice = " + cameraDevice);
                return;
            }
            if (Logger.DEBUG) Logger.d(logTag, "[onPreviewUIReady] invoke -> setPreviewDisplay()");
            cameraDevice.setPreviewDisplay(cameraUi.getSurfaceHolder());
            if (cameraState == PREVIEW_STOPPED) {
                if (Logger.DEBUG) Logger.d(logTag, "[onPreviewUIReady] invoke -> setupPreview()");
                setupPreview();
            }
        }
    }

    /**
     * Must run before any other call: context must be an Activity, since it is cast, and v a
     * CameraRootView. The UI is created before readIntentExtras, which calls into it, and the
     * preference store before findCameraId.
     */
    public void initialize(Context context, View v) {

        if (Logger.DEBUG) Logger.d(logTag, "[init] + BEGIN");

        initTime = System.currentTimeMillis();
        this.context = context;
        this.activity = (Activity) context;
        rootView = (CameraRootView) v;

        CameraSdk.getInstance().init(this.context.getApplicationContext());

        // The version check is scheduled 800 ms later and only while the adapt state has not been
        // checked.
        if (!AdaptState.adaptChecked) {
            mMainHandler.sendEmptyMessageDelayed(MSG_CHECK_ADAPT_VERSION_START, 800);
        }

        CameraUtil.setupActivityWindow(activity);

        contentResolver = activity.getContentResolver();
        orientationListener = new OrientationListener(activity);

        // Intent flags are read once here; the other methods use the stored fields instead of
        // re-reading the intent.
        captureIntent = isCaptureIntent();

        imageCaptureIntent = isImageCaptureIntent();
        secureCamera = isSecureCameraIntent();
        fromCosModule = isFromCosModule();
        quickCapture = activity.getIntent().getBooleanExtra("android.intent.extra.quickCapture", false);

        cameraUi = new CameraUi(activity, this, rootView);
        preferenceStore = new PreferenceStore(activity);
        CameraPreferences.bindPreferences(preferenceStore.getDefaultPreferences());

        cameraId = findCameraId(preferenceStore);
        preferenceStore.setCameraId(activity, cameraId);//更新本地数据

        resetExposureSetting();
        readIntentExtras();

        locationRecorder = new LocationRecorder(activity, cameraUi);

        if (Logger.DEBUG) {
            Logger.d(logTag, "[init] from init to now, time cost = " + (System.currentTimeMillis() - initTime));
            Logger.d(logTag, "[init] + END");
        }
    }

    /**
     * Writes "0" only when the stored exposure is something else, so an unchanged setting causes
     * no write.
     */
    public final void resetExposureSetting() {
        SharedPreferences prefs = PreferenceStore.getSharedPreferences(pref_camera_exposure_key);
        if (!"0".equals(prefs.getString(pref_camera_exposure_key, "0"))) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(pref_camera_exposure_key, "0");
            editor.apply();
        }
    }

    /**
     * Does nothing while paused, without a device, or before prepareCamera marks parameters ready;
     * a running preview is stopped first so that the parameters and surface can be reattached.
     */
    public final void startPreview() {
        if (Logger.DEBUG) Logger.v(logTag, "[startPreview] + BEGIN");
        if (paused || cameraDevice == null) {
            Logger.w(logTag, "[startPreview] mPaused || mCameraDevice == null");
            return;
        }
        if (!parametersReady) {
            Logger.w(logTag, "[startPreview] parameters for preview is not ready.");
            return;
        }
        // A new error listener is installed on every start.
        errorCallback = new CameraErrorListener(activity, false);
        cameraDevice.setErrorCallback(errorCallback);
        if (cameraState != PREVIEW_STOPPED) {
            if (Logger.DEBUG) Logger.d(logTag, "[startPreview] invoke stopPreview");
            stopPreview();
        }

        updateDisplayOrientation();

        // While a deferred shot is waiting, continuous focus is not restarted and focus is not set
        // idle, so the replayed click starts from the current focus state.
        if (!snapshotOnIdle) {
            // If the focus mode is continuous autofocus, call cancelAutoFocus to
            // resume auto focus.
            if (Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE.equals(focusManager.getFocusMode())) {
                cameraDevice.cancelAutoFocus();
            }
            focusManager.setFocusIdle(false);
        }

        // Every parameter group is pushed before the surface is attached and the preview started.
        updateCameraParameters(UPDATE_PARAM_ALL);

        if (!Features.useTexturePreview) {

            SurfaceHolder holder = cameraUi.getSurfaceHolder();
            // Without a surface the method returns after pushing parameters and the preview is not
            // started; onPreviewUIReady starts it once the surface exists.
            if (holder == null) {
                Logger.w(logTag, "[startPreview] SurfaceHolder is not ready.");
                return;
            }

            if (Logger.DEBUG) {
                Logger.d(logTag, "[startPreview] invoke setPreviewDisplay");
            }
            cameraDevice.setPreviewDisplay(holder);
        } else {

            SurfaceTexture surfaceTexture = cameraUi.getSurfaceTexture();
            if (surfaceTexture == null) {
                Logger.e(logTag, "[startPreview] surfaceTexture is not ready.");
                return;
            }
            if (Logger.DEBUG) {
                Logger.d(logTag, "[startPreview] invoke setPreviewTexture");
            }
            cameraDevice.setPreviewTexture(surfaceTexture);
        }

        cameraDevice.startPreview();

        focusManager.onPreviewStarted();

        setPreviewIdle();

        // The replay is posted rather than called, so it runs after this method returns and the
        // state is already IDLE.
        if (snapshotOnIdle) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onShutterButtonClick();
                }
            });
        }
        if (Logger.DEBUG) Logger.v(logTag, "[startPreview] + END");
    }

    @Override
    public void onIdle() {
    }

    @Override
    public void onIdleEnd() {
    }

    public final void setPreviewIdle() {
        setCameraState(IDLE);
        onIdle();
    }

    /**
     * The device is only touched when present and not already stopped, but the state is set to
     * PREVIEW_STOPPED in every case, which disables the shutter.
     */
    public void stopPreview() {
        if (Logger.DEBUG) Logger.v(logTag, "[stopPreview] + BEGIN");

        if (cameraDevice != null && cameraState != PREVIEW_STOPPED) {
            // Clear the preview callbacks before stopping the preview.
            if (Logger.DEBUG) Logger.d(logTag, "do setPreviewDataCallback(null)");
            cameraDevice.setPreviewCallbacks(null, null, null);

            if (Logger.DEBUG) Logger.d(logTag, "do stopPreview");
            cameraDevice.stopPreview();
        }

        setCameraState(PREVIEW_STOPPED);

        if (focusManager != null) {
            focusManager.onPreviewStopped();
        }

        if (Logger.DEBUG) Logger.v(logTag, "[stopPreview] + END");
    }

    /**
     * A camera id in the intent wins; -1 from the intent falls back to the default id in the
     * stored preferences.
     */
    public final int findCameraId(PreferenceStore preferenceStore) {
        int cameraId = CameraUtil.readCameraIdExtra(activity);
        if (cameraId != -1) {
            return cameraId;
        }

        return CameraPreferences.getDefaultCameraId(preferenceStore.getDefaultPreferences());
    }

    @Override
    public void onCancel() {
        activity.setResult(Activity.RESULT_CANCELED, new Intent());
        activity.finish();
    }

    /**
     * Touch focus is reset before the preview restarts so the new preview starts without the last
     * tap's focus area.
     */
    public final void setupPreview() {
        if (Logger.DEBUG) {
            Logger.d(logTag, "[setupPreview] invoke -> mFocusManager.resetTouchFocus()");
        }
        focusManager.resetTouchFocus();
        if (Logger.DEBUG) {
            Logger.d(logTag, "[setupPreview] invoke -> startPreview()");
        }
        startPreview();
    }

    @Override
    public void onCameraDisabled(final int cameraId) {
        Logger.w(logTag, "[onCameraDisabled] cameraId = " + cameraId);
        Toast.makeText(activity, "\u76f8\u673a\u88ab\u7981\u7528\uff0c\u8bf7\u5230\u7cfb\u7edf\u8bbe\u7f6e\u4e2d\u6253\u5f00\u76f8\u673a\u8bbf\u95ee\u6743\u9650\uff01", Toast.LENGTH_LONG).show();
        cameraState = PREVIEW_NO_DEVICE;
        cameraDisabled = true;
    }

    @Override
    public void onDeviceOpenFailure(final int cameraId) {
        Logger.w(logTag, "[onDeviceOpenFailure] cameraId = " + cameraId);
        Toast.makeText(activity, "\u76f8\u673a\u8bbf\u95ee\u6743\u9650\u88ab\u5173\u95ed\uff0c\u8bf7\u8fdb\u5165\u624b\u673a\u8bbe\u7f6e\u6216\u7b2c\u4e09\u65b9\u5b89\u5168\u8f6f\u4ef6\uff0c\u6388\u6743\u672c\u5e94\u7528\u8bbf\u95ee\u76f8\u673a", Toast.LENGTH_LONG).show();
        cameraState = PREVIEW_NO_DEVICE;
        openCameraFailed = true;

        final int maxForFailedTimes = 4;

        SharedPreferences preferences = CameraSdk.getInstance().getPreferences();
        if (preferences != null) {
            int failedCount = preferences.getInt(
                    "pref_camerasdk_open_failed_times", 0);

            failedCount++;
            Logger.w(logTag,
                    "[onDeviceOpenFailure] failedCount = " + failedCount);

            preferences.edit().putInt(
                    "pref_camerasdk_open_failed_times",
                    failedCount).apply();

            if (failedCount >= maxForFailedTimes) {
                preferences.edit().putBoolean(
                        "pref_camerasdk_disable", true).apply();

                Logger.w(logTag, "[onDeviceOpenFailure] set camera sdk disable");
            }
        }
    }

    @Override
    public void onCameraConnectionFailure(CameraApi cameraApi) {
        Toast.makeText(activity, "\u65e0\u6cd5\u8fde\u63a5\u5230\u76f8\u673a\u3002", Toast.LENGTH_LONG).show();
    }

    /**
     * new Handler() binds to the looper of the calling thread, so the device's media-record
     * callbacks arrive on that thread.
     */
    public void setMediaRecordCallback(CameraApi.MediaRecordListener listener, MediaRecordCallback callback) {
        if (Logger.DEBUG) Logger.d(logTag, "[setMediaRecordCallback] start");
        Handler handler = new Handler();
        cameraDevice.setMediaRecordCallback(handler, listener, callback);
        if (Logger.DEBUG) Logger.d(logTag, "[setMediaRecordCallback] finish");
    }

    /**
     * Installs the preview-data listener with the caller's handler and a second handler bound to
     * the calling thread.
     */
    public void setupPreviewCallback(CameraApi.PreviewDataListener listener, Handler handler) {
        if (Logger.DEBUG) Logger.d(logTag, "[setupPreviewCallback] start");
        cameraDevice.setPreviewCallbacks(new Handler(), handler, listener);
        if (Logger.DEBUG) Logger.d(logTag, "[setPreviewDataCallback] finish");
    }

    public void setPictureCallback(CameraApi.PictureListener pictureCallback) {
        this.pictureCallback = pictureCallback;
    }

    @Override
    public void onAutoFocusStart() {
        shutterStartTime = System.currentTimeMillis();
        cameraDevice.autoFocus(mMainHandler, autoFocusCallback);
        setCameraState(FOCUSING);
    }

    @Override
    public void onAutoFocusCancelled() {
        cameraDevice.cancelAutoFocus();
        setCameraState(IDLE);
        updateCameraParameters(UPDATE_PARAM_PREFERENCE);
    }

    @Override
    public void onCountDownFinished() {
        snapshotOnIdle = false;
        focusManager.lockFocusForCapture();
        focusManager.unlockFocus();
    }

    @Override
    public boolean capture() {

        if (Logger.DEBUG) Logger.v(logTag, "[capture] + BEGIN");
        if (cameraDevice == null || cameraState == SNAPSHOT_IN_PROGRESS || cameraState == SWITCHING_CAMERA) {
            Logger.w(logTag, "mCameraDevice = " + cameraDevice);
            Logger.w(logTag, "mCameraState = " + cameraState);
            return false;
        }

        captureStartTime = System.currentTimeMillis();
        postViewCallbackTime = 0;
        jpegData = null;

        // Set rotation and gps data.
        int orientation = naturalOrientation;
        if (Logger.DEBUG) Logger.d(logTag, "[capture] natural orientation = " + orientation);

        captureRotation = CameraUtil.computeCaptureRotation(cameraId, orientation);
        if (Logger.DEBUG) Logger.d(logTag, "[capture] setRotation = " + captureRotation);
        parameters.setRotation(captureRotation);

        Location location = locationRecorder.getCurrentLocation();
        CameraUtil.setLocation(parameters, location);

        cameraDevice.setParameters(parameters);

        cameraUi.setPictureInProgress(false);

        cameraDevice.takePicture(mMainHandler, new ShutterCallback(true), rawCallback, postViewCallback, new PictureCallback(location));

        pendingCaptures.addCapture(captureStartTime);
        shutterPending = false;
        setCameraState(SNAPSHOT_IN_PROGRESS);
        if (Logger.DEBUG) Logger.v(logTag, "[capture] + END");

        return true;
    }

    @Override
    public boolean isFromCosModule() {
        String value = activity.getIntent().getStringExtra("from_module_name");
        return !TextUtils.isEmpty(value) && value.equalsIgnoreCase("from_module_cosfun");
    }

    /**
     * Vector-backed FIFO; takeNext locks the list so that the empty check and remove(0) happen as
     * one step, while addCapture relies on the Vector's own locking.
     */
    public static class PendingCaptureQueue {
        public Vector<Entry> entries = new Vector<>();

        public static class Entry {
            public String name;
            public long timestamp;
        }

        public Entry takeNext() {
            Entry e;
            synchronized (entries) {
                if (entries.isEmpty())
                    return null;
                e = entries.remove(0);
            }
            return e;
        }

        public void addCapture(long date) {
            Entry entry = new Entry();
            // The entry name is the capture timestamp formatted by CameraUtil.
            entry.name = CameraUtil.formatTimestamp(date);
            entry.timestamp = date;
            entries.add(entry);
        }
    }

    @Override
    public void onPreviewRectChanged(Rect previewRect) {
        if (Logger.DEBUG) Logger.d(logTag, "[onPreviewRectChanged] previewRect = " + previewRect);
        // The preview rectangle is passed on only when a focus manager exists.
        if (focusManager != null)
            focusManager.setPreviewRect(previewRect);
    }

    public final void updateOrientation(int orientation) {
        // Unknown readings are ignored; otherwise the reading is rounded with the previous rounded
        // value as a reference.
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN)
            return;
        naturalOrientation = CameraUtil.roundOrientation(orientation, naturalOrientation);
    }

    /**
     * Handler bound to the looper of the thread that built the controller; it serves the message
     * codes above and is also passed to the device as the callback handler.
     */
    public final class MainHandler extends Handler {
        public String _TAG = MainHandler.class.getSimpleName();

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SETUP_PREVIEW: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_SETUP_PREVIEW"
                            + ", invoke -> setupPreview()");

                    setupPreview();
                    break;
                }
                case MSG_ON_OPEN_CAMERA_FAILED: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_ON_OPEN_CAMERA_FAILED");
                    openCameraFailed = true;
                    Toast.makeText(activity, "OPEN_CAMERA_FAILED", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_ON_OPEN_CAMERA_DONE: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_ON_OPEN_CAMERA_DONE");
                    onCameraOpened();
                    break;
                }
                case MSG_CAMERA_DISABLED: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_CAMERA_DISABLED");
                    cameraDisabled = true;
                    Toast.makeText(activity, "CAMERA_DISABLED", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_CHECK_DISPLAY_ROTATION: {
                    // Set the display orientation if display rotation has changed.
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_CHECK_DISPLAY_ROTATION");
                    checkDisplayRotation();
                    break;
                }
                case MSG_CLEAR_SCREEN_DELAY: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_CLEAR_SCREEN_DELAY");
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    break;
                }
                case MSG_SET_CAMERA_PARAMETERS_WHEN_IDLE: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] SET_CAMERA_PARAMETERS_WHEN_IDLE");

                    // A zero flag set adds nothing and retries whatever is still pending,
                    // rescheduling itself while the camera stays busy.
                    queueParameterUpdate(0);
                    break;
                }
                case MSG_SWITCH_DONE: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_SWITCH_DONE");
                    cameraUi.onResumeTasksDone();
                    break;
                }
                case MSG_CHECK_ADAPT_VERSION_START: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_CHECK_ADAPT_VERSION_START");

                    String adaptVersionName = String.valueOf(CameraUtil.getAdaptVersion(context));
                    CameraSdk.getInstance().reportAdaptVersion(mMainHandler, context.getPackageName(), "1006", adaptVersionName);
                    break;
                }
                case MSG_CHECK_ADAPT_VERSION_FINISH: {
                    if (Logger.DEBUG) Logger.d(_TAG, "[handleMessage] MSG_CHECK_ADAPT_VERSION_FINISH");
                    CameraController.this.onCameraOpened();
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Reads the initial parameters and derives support flags; front cameras get no focus or
     * metering areas. When no focus-mode list is available, continuousPictureSupported keeps its
     * earlier value.
     */
    public final void loadCameraCapabilities() {
        initialParameters = cameraDevice.getParameters();
        if (frontFacing) {
            focusAreasSupported = false;
            meteringAreasSupported = false;
        } else {
            focusAreasSupported = CameraUtil.supportsFocusAreas(initialParameters);
            meteringAreasSupported = CameraUtil.supportsMeteringAreas(initialParameters);
        }
        autoExposureLockSupported = CameraUtil.supportsAutoExposureLock(initialParameters);
        autoWhiteBalanceLockSupported = CameraUtil.supportsAutoWhiteBalanceLock(initialParameters);
        if (initialParameters != null && ParameterHelper.getFocusModes(initialParameters) != null) {
            continuousPictureSupported = ParameterHelper.getFocusModes(initialParameters).contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }

    /**
     * This opens the camera, loads its capabilities, applies all parameters, marks them ready and
     * starts the preview, in that order. startPreview needs parametersReady, so that flag must be
     * set before it.
     */
    public final boolean prepareCamera() {
        if (Logger.DEBUG) Logger.v(logTag, "[prepareCamera] + BEGIN");

        // A null device means the open failed; the failure callbacks passed through this
        // controller report the reason.
        cameraDevice = CameraUtil.openCamera(activity, cameraId, mMainHandler, this);
        if (cameraDevice == null) {
            Logger.w(logTag, "[prepareCamera] Failed to open camera:" + cameraId);
            return false;
        }
        parameters = cameraDevice.getParameters();
        loadCameraCapabilities();

        // The focus manager must exist before the first update, because the preference and focus
        // steps read it.
        if (focusManager == null) {
            initializeFocusManager();
        }
        updateCameraParameters(UPDATE_PARAM_ALL);
        // The open-done message is only handled after this method returns, so onCameraOpened runs
        // after the preview has been started.
        mMainHandler.sendEmptyMessage(MSG_ON_OPEN_CAMERA_DONE);

        parametersReady = true;

        if (Logger.DEBUG) Logger.d(logTag, "[prepareCamera] invoke -> startPreview()");
        startPreview();

        // previewStartTime is set after startPreview, and it anchors the 5000 ms rotation-polling
        // window.
        previewStartTime = SystemClock.uptimeMillis();

        checkDisplayRotation();

        if (Logger.DEBUG) Logger.v(logTag, "[prepareCamera] + END");
        return true;
    }

    /**
     * Rebuilds the preference set from the current camera's initial parameters and hands it to the
     * UI together with the working parameters.
     */
    public final void setupCameraUi() {
        initializePreferenceSet();
        cameraUi.setupUi(cameraPreferences, preferenceStore, parameters, this);
    }

    public final void saveCameraId(int cameraId) {
        // Stores the id as its decimal string, for example "1".
        cameraPreferences.findPreference(pref_camera_id_key).setValue("" + cameraId);
    }

    public final boolean hasEnoughStorageForCapture() {
        // Requires both a camera that can accept a capture and more than the low-storage byte
        // count free.
        return canAcceptCapture() && StorageUtil.getRemainingStorage() > STORAGE_LOW_BYTES_FOR_PHOTO;
    }

    /**
     * Does nothing after an open failure or when the camera is disabled; otherwise it resets zoom
     * and exposure, opens and starts the camera, runs first-time or later setup, and starts the
     * keep-screen-on timer.
     */
    public final void runResumeTasks() {
        if (Logger.DEBUG) Logger.i(logTag, "Executing onResumeTasks.");
        if (openCameraFailed || cameraDisabled) {
            Logger.w(logTag, "mOpenCameraFail || mCameraDisabled, return");
            return;
        }

        pictureTakenTime = 0;
        zoomValue = 0;
        resetExposureSetting();

        boolean recoveryState = prepareCamera();
        if (!recoveryState) {
            Logger.w(logTag, "prepareCamera failed, return");
            return;
        }

        if (!firstTimeInitialized) {
            initializeFirstTime();
        } else {
            initializeSecondTime();
        }

        cameraUi.onResumeTasksDone();
        keepScreenOn();
    }

    /**
     * Does nothing while paused; takes the pending id, persists it, closes the old device, rebinds
     * preferences to the new id and opens it. On success the existing focus manager is reused with
     * the new facing and initial parameters, the preview is restarted and the settings UI rebuilt.
     */
    public final void switchCamera() {
        if (paused) {
            return;
        }

        if (Logger.DEBUG) Logger.i(logTag, "[switchCamera] Start to switch camera. id=" + pendingCameraId);
        cameraId = pendingCameraId;

        pendingCameraId = -1;
        saveCameraId(cameraId);

        closeCamera();

        cameraUi.isShutterBusy();
        cameraUi.resetUiState();

        if (focusManager != null) {
            focusManager.release();
        }

        preferenceStore.setCameraId(activity, cameraId);
        CameraPreferences.bindPreferences(preferenceStore.getCameraPreferences());

        cameraDevice = CameraUtil.openCamera(activity, cameraId, mMainHandler, this);

        // If the open fails the switch stops here with the old device closed and pendingCameraId
        // already reset.
        if (cameraDevice == null) {
            Logger.w(logTag, "Failed to open camera:" + cameraId + ", aborting.");
            return;
        }
        parameters = cameraDevice.getParameters();

        frontFacing = CameraHolder.getInstance().getCameraInfos()[cameraId].facing == Camera.CameraInfo.CAMERA_FACING_FRONT;

        loadCameraCapabilities();
        focusManager.setFrontFacing(frontFacing);
        focusManager.setInitialParameters(initialParameters);
        setupPreview();

        // Reset the zoom value on each camera switch.
        zoomValue = 0;
        setupCameraUi();
        mMainHandler.sendEmptyMessage(MSG_SWITCH_DONE);
    }

    public boolean isCaptureIntent() {
        // Unlike isImageCaptureIntent, this also counts video-capture actions.
        String action = activity.getIntent().getAction();
        return (MediaStore.ACTION_VIDEO_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                || MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action));
    }

    @Override
    public void onCameraSwitchRequested(int cameraId) {
        if (!paused && pendingCameraId == -1) {
            pendingCameraId = cameraId;
            if (Logger.DEBUG) Logger.i(logTag, "Start to switch camera. cameraId=" + cameraId);
            switchCamera();
        }
    }
}
