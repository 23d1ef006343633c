package app.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.CameraProfile;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;

import b5.AdaptState;
import b5.CameraSdk;
import com.cytalin.camerasdk.AdaptReportServer;
import i5.CameraUtil;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;

import org.robolectric.RuntimeEnvironment;

import com.cytalin.camerasdk.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CameraActivityTest.PictureCamera.class, CameraActivityTest.JpegLevels.class})
public class CameraActivityTest {

    /** The camera device: zooms up to 10, focuses at once and takes the picture this test made. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Static so the shadow's takePicture can return the bytes device() made; device() rewrites
         * it before each test.
         */
        static byte[] jpeg;
        /**
         * Reset in device() so failed opens never carry into the next test.
         */
        static boolean openFails;
        /**
         * The most recently opened camera, read back by pinchZoomsThePreview to check the zoom.
         */
        static Camera last;
        @RealObject Camera real;

        @Implementation
        protected static Camera open(int cameraId) {
            // Every open throws while openFails is set; fourFailedOpensDisableTheCamera counts
            // these failures.
            if (openFails) throw new RuntimeException("Fail to connect to camera service");
            last = ShadowCamera.open(cameraId);
            // Zoom is supported up to 10 and starts at 0, so a wide enough pinch must end at
            // exactly 10.
            Camera.Parameters zoom = last.getParameters();
            zoom.set("zoom-supported", "true");
            zoom.set("max-zoom", "10");
            zoom.setZoom(0);
            last.setParameters(zoom);
            return last;
        }

        @Implementation
        protected void autoFocus(Camera.AutoFocusCallback callback) {
            // Focus succeeds at once and on the calling thread, so the shutter never waits for it.
            callback.onAutoFocus(true, real);
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpegCallback) {
            // Shutter first, then the JPEG; the raw callback is never called.
            shutter.onShutter();
            jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    /** The device's JPEG quality levels (low, medium, high). */
    @Implements(CameraProfile.class)
    public static class JpegLevels {
        @Implementation
        protected static int native_get_num_image_encoding_quality_levels(int cameraId) {
            return 3;
        }

        @Implementation
        protected static int native_get_image_encoding_quality_level(int cameraId, int index) {
            // Index 0, 1 and 2 give levels 70, 80 and 90.
            return 70 + 10 * index;
        }
    }

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void device() throws Exception {
        // Only the back camera exists unless a test adds another, as the switch test does with id
        // 1.
        ShadowCamera.clearCameraInfo();
        PictureCamera.openFails = false;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera at 90 degrees is why saved pictures carry EXIF ROTATE_90 and the inline
        // bitmap turns 640x480 into 120x160.
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100000 available blocks is enough to shoot; lowStorageRefusesTheShot registers only
        // 1000.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // An all-black 640x480 picture; its size drives the inline bitmap sizes asserted below.
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        PictureCamera.jpeg = out.toByteArray();
    }

    /** Starts the activity the manifest gives for the intent, with its preview surface made. */
    private Activity start(Intent intent) {
        // The component comes from the manifest entry matching the action, so an action the
        // manifest lacks fails here.
        intent.setComponent(context.getPackageManager().resolveActivity(intent, 0).getComponentInfo().getComponentName());
        Activity activity = Robolectric.buildActivity(CameraActivity.class, intent).setup().get();
        SurfaceView preview = activity.findViewById(R.id.cytalin_camera_preview);
        SurfaceHolder holder = preview.getHolder();
        // The surface is never really made, so its callbacks are called by hand to let the preview
        // start.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Runs the main-thread work the surface callbacks posted before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Button settingButton(Activity activity, int title) {
        ViewGroup settings = activity.findViewById(R.id.cytalin_camera_settings);
        for (int i = 0; i < settings.getChildCount(); i++) {
            Button b = (Button) settings.getChildAt(i);
            // Matched by prefix: the button text begins with the setting title but may carry more.
            if (b.getText().toString().startsWith(activity.getString(title))) return b;
        }
        throw new AssertionError("no setting button");
    }

    private void shoot(Activity activity) {
        activity.findViewById(R.id.cytalin_camera_shutter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void captureToOutputWritesThePictureWithItsOrientation() throws Exception {
        File output = tmp.newFile("shot.jpg");
        // With EXTRA_OUTPUT the picture is written to this file instead of being returned in the
        // result.
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output)));
        shoot(activity);
        activity.findViewById(R.id.cytalin_camera_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(output.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void captureWithoutOutputReturnsTheBitmapInline() {
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot(activity);
        activity.findViewById(R.id.cytalin_camera_done).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap data = shadowOf(activity).getResultIntent().getParcelableExtra("data");
        // 640x480 scaled to at most 50K pixels (160x120), turned upright.
        assertEquals(120, data.getWidth());
        assertEquals(160, data.getHeight());
    }

    @Test
    public void cropRequestIsSentOn() throws Exception {
        // The crop extra sends the picture on to a crop activity instead of returning it.
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra("crop", "circle"));
        shoot(activity);
        activity.findViewById(R.id.cytalin_camera_done).performClick();

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("true", crop.getStringExtra("circleCrop"));
        assertTrue(crop.getBooleanExtra("return-data", false));
        // The crop result goes straight to this activity's caller, which is why this activity
        // finishes.
        assertTrue((crop.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The crop input is a file holding exactly the bytes the camera returned.
        assertArrayEquals(PictureCamera.jpeg, Files.readAllBytes(new File(crop.getData().getPath()).toPath()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backCancels() {
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        activity.onBackPressed();

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void timedShutterCountsDownThenSavesThePicture() throws Exception {
        Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        // Clicking the timer setting turns on the count down that the shutter then starts.
        settingButton(activity, R.string.cytalin_camera_pref_camera_timer_title).performClick();
        File pictures = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        shoot(activity);
        TextView countDown = activity.findViewById(R.id.cytalin_camera_count_down);
        assertEquals("3", countDown.getText().toString());
        // After 2.1 s the count shows 1 and nothing is saved; one more second ends it and saves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("1", countDown.getText().toString());
        assertEquals(0, pictures.list().length);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        File[] saved = pictures.listFiles();
        assertEquals(1, saved.length);
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90,
                new ExifInterface(saved[0].getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void lowStorageRefusesTheShot() {
        // Only 1000 available blocks: the shot is refused with a toast and no file is written.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 1000, 1000);
        Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        shoot(activity);

        assertEquals(context.getString(R.string.cytalin_camera_sd_cannot_used), ShadowToast.getTextOfLatestToast());
        assertEquals(0, activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).list().length);
    }

    @Test
    public void retakeShowsThePreviewForAnotherShot() {
        Activity activity = start(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        shoot(activity);
        activity.findViewById(R.id.cytalin_camera_retake).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.cytalin_camera_review_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cytalin_camera_shutter).getVisibility());

        shoot(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cytalin_camera_review_bar).getVisibility());
    }

    @Test
    public void switchOpensTheOtherCameraAndKeepsTheChoice() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // A front camera at 270 degrees, so its pictures carry EXIF ROTATE_270.
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        activity.findViewById(R.id.cytalin_camera_switch).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The choice is kept as the string "1" under pref_camera_id_key.
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("pref_camera_id_key", null));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cytalin_camera_shutter).getVisibility());
        shoot(activity);
        File[] saved = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(ExifInterface.ORIENTATION_ROTATE_270,
                new ExifInterface(saved[0].getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, 0));
    }

    @Test
    public void fourFailedOpensDisableTheCamera() {
        PictureCamera.openFails = true;
        Intent intent = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // Each round raises the failure count by exactly one; after the fourth,
        // pref_camerasdk_disable is set.
        for (int i = 1; i <= 4; i++) {
            ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class, intent).setup();
            screen.pause().resume();
            assertEquals(i, CameraSdk.getInstance().getPreferences().getInt("pref_camerasdk_open_failed_times", 0));
            screen.pause().stop().destroy();
        }
        assertTrue(CameraSdk.getInstance().getPreferences().getBoolean("pref_camerasdk_disable", false));

        PictureCamera.openFails = false;
        Activity activity = start(intent);
        // Once disabled, the count stays at 4 and the shutter stays hidden even though opening
        // would now succeed.
        assertEquals(4, CameraSdk.getInstance().getPreferences().getInt("pref_camerasdk_open_failed_times", 0));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cytalin_camera_shutter).getVisibility());
    }

    @Test
    public void adaptReportReachesTheServerAndItsAnswerIsKept() throws Exception {
        // Reset so the loop below waits for this run's check, not an earlier one.
        AdaptState.adaptChecked = false;
        AdaptReportServer server = new AdaptReportServer(
                Uri.parse(context.getString(R.string.cytalin_camera_adapt_url)).getPort(), 20000);
        try {
            server.adapt(Build.MODEL, true);
            start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
            // Polls for at most 200 x 50 ms = 10 s, idling the main looper so the answer posted
            // back is handled.
            for (int i = 0; i < 200 && !AdaptState.adaptChecked; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            JSONObject report = server.reports.get(0);
            assertEquals(context.getPackageName(), report.getString("package"));
            assertEquals("1006", report.getString("type"));
            assertEquals("0", report.getString("version"));
            assertTrue(AdaptState.adaptChecked);
            assertTrue(CameraSdk.getInstance().keepFrontOrientation);
            assertEquals(1, CameraUtil.getAdaptVersion(context));
        } finally {
            server.stop();
        }
    }

    @Test
    public void pinchZoomsThePreview() {
        Activity activity = start(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
        View preview = activity.findViewById(R.id.cytalin_camera_preview);
        long t = SystemClock.uptimeMillis();
        preview.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_DOWN, 1, 100));
        // The second pointer goes down: pointer index 1 is shifted into the index bits of the
        // action.
        preview.dispatchTouchEvent(pinch(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 100));
        preview.dispatchTouchEvent(pinch(t + 50, MotionEvent.ACTION_MOVE, 2, 150));
        // The span grows from 100 to 300; zoom is expected to stop at the maximum of 10.
        preview.dispatchTouchEvent(pinch(t + 100, MotionEvent.ACTION_MOVE, 2, 300));

        assertEquals(10, PictureCamera.last.getParameters().getZoom());
    }

    /** Two fingers span apart across the preview's middle. */
    private static MotionEvent pinch(long time, int action, int fingers, float span) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit at 160 - span and 160 + span, so a span of 100 puts them 200 pixels
            // apart.
            coords[i].x = 160 + (i == 0 ? -span : span);
            coords[i].y = 200;
        }
        return MotionEvent.obtain(time, time, action, fingers, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }
}
