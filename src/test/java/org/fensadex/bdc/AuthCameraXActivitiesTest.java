package org.fensadex.bdc;

import static org.fensadex.bdc.AuthCamera2ActivityTest.result;
import static org.fensadex.bdc.AuthCamera2ActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.lifecycle.ProcessCameraProvider;

import org.fensadex.bdc.bean.AuthTransBean;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.LongSupplier;

/**
 * Both CameraX screens go through the same cases. ProcessCameraProvider.scene sets what the camera
 * sees, and recordsVideo sets whether it can record.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowJpegYuvImage.class)
public class AuthCameraXActivitiesTest {
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
    private static final List<Class<? extends AppCompatActivity>> SCREENS =
            Arrays.asList(AuthForLightActivity.class, AuthReaderActivity.class);
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<? extends AppCompatActivity> controller;

    @Before
    public void cameraPermissionsAndBrightness() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Recording is on unless a test turns it off. This method sets it again before every test.
        ProcessCameraProvider.recordsVideo = true;
        // The voice prompt lasts 1000 ms. It is registered under both the string and the Uri data
        // source, so either way of setting it is matched.
        ShadowMediaPlayer.MediaInfo voice = new ShadowMediaPlayer.MediaInfo(1000, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(AuthCamera2ActivityTest.VOICE), voice);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(AuthCamera2ActivityTest.VOICE)), voice);
    }

    /**
     * Destroys the current screen so its handlers and camera stop. A second call does nothing.
     */
    @After
    public void leave() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /** Starts the screen on step 1 (read aloud) with the camera looking at a face at cx (null: no face). */
    private AppCompatActivity start(Class<? extends AppCompatActivity> screen, String config, Float cx) {
        return start(screen, config, cx, 1);
    }

    /** Starts the screen on the step of FaceWillOrder [99,88] at that index, with a caller's tip, and checks the banner. */
    private AppCompatActivity start(Class<? extends AppCompatActivity> screen, String config, Float cx, int step) {
        // The tip names the screen and step, so a banner left from another start cannot match.
        return start(screen, config, cx, step, "请注意【" + screen.getSimpleName() + step + "】风险");
    }

    private AppCompatActivity start(Class<? extends AppCompatActivity> screen, String config, Float cx, int step, String tip) {
        // Only one screen lives at a time; starting another destroys the previous one.
        if (controller != null) {
            leave();
        }
        // The scene is set before setup, so the very first frames show it.
        ProcessCameraProvider.scene = CameraFrames.frame(cx);
        Intent intent = new Intent().setClassName(app, screen.getName()).putExtra("FaceId", "fx")
                .putExtra("Config", config).putExtra("FaceWillConfig", AuthCamera2ActivityTest.FACE_WILL)
                .putExtra("nowAuthType", step).putExtra("tipText", tip);
        controller = Robolectric.buildActivity(screen, intent).setup();
        // The banner must show the tip exactly as passed.
        assertEquals(tip, ((TextView) controller.get().findViewById(R.id.text_fxts)).getText().toString());
        return controller.get();
    }

    @Test
    public void eachScreenPassesOnAFaceAndFailsWithoutOneInLightAndNormalMode() {
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            for (String light : new String[]{"true", "false"}) {
                String config = "{\"IsFaceWill\":\"false\",\"UseLight\":\"" + light + "\"}";
                assertTrue(result(start(screen, config, 0.5f)).isAuthSuccess());
                AuthTransBean failed = result(start(screen, config, null));
                assertEquals(-1, failed.getReturnCode());
                assertEquals("未检测到人脸，认证失败", failed.getReturnInfo());
            }
        }
    }

    @Test
    public void lightStepPassesWithAFaceThatReflectsTheScreenAndFailsWithAPhoto() {
        String config = "{\"IsFaceWill\":\"true\",\"UseLight\":\"true\"}";
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            AppCompatActivity activity = start(screen, config, 0.5f, 0);
            View screenLight = activity.findViewById(R.id.rl_all);
            int[] lit = {0};
            // Polls until the screen finishes. Each time the screen light changes, the face is
            // redrawn as 9/10 skin plus 1/10 screen colour; a non-colour background counts as
            // white. A red screen gives (227, 154, 126).
            waitFor(() -> {
                Drawable background = screenLight.getBackground();
                int c = background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : Color.WHITE;
                if (c != lit[0]) {
                    lit[0] = c; // the face takes on a tenth of the screen's colour
                    ProcessCameraProvider.scene = CameraFrames.frame(0.5f, Color.rgb((224 * 9 + Color.red(c)) / 10,
                            (172 * 9 + Color.green(c)) / 10, (140 * 9 + Color.blue(c)) / 10));
                }
                return activity.isFinishing();
            });
            assertTrue(screen.getSimpleName(), result(activity).isAuthSuccess());
            // A face that ignores the screen colour fails light liveness.
            assertEquals("光线活体检测失败", result(start(screen, config, 0.5f, 0)).getReturnInfo());
        }
    }

    @Test
    public void readAloudStepReachesSuccessWithBothPaths() {
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            AppCompatActivity activity = start(screen, "{\"IsFaceWill\":\"true\",\"UseLight\":\"true\"}", 0.5f);
            // 1100 ms lets the 1000 ms prompt end.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            // Recording has started once the video file holds bytes.
            waitFor(() -> new File(app.getExternalFilesDir(null), "fx.mp4").length() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            AuthTransBean bean = result(activity);
            assertTrue(screen.getSimpleName() + ": " + bean.getReturnInfo(), bean.isAuthSuccess());
            assertTrue(new File(bean.getVideoMp4Path()).length() > 0);
            // The audio file must hold more than 44 bytes.
            assertTrue(new File(bean.getAudioAwvPath()).length() > 44);
        }
    }

    @Test
    public void tipWithoutTextAfterItsKeywordIsShownWhole() {
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            // Tip with its closing bracket, without it, and with nothing after the opening
            // bracket. start() checks that each one is shown whole.
            for (String tip : new String[]{"请注意【谨防诈骗】", "请注意【谨防诈骗", "请注意【"}) {
                start(screen, "{\"IsFaceWill\":\"false\"}", null, 0, tip);
            }
        }
    }

    /** Starts the read-aloud step with a face in view and returns once it records. */
    private AppCompatActivity startReading(Class<? extends AppCompatActivity> screen) {
        // The old video is removed, so the wait below sees only this run's file.
        File video = new File(app.getExternalFilesDir(null), "fx.mp4");
        video.delete();
        AppCompatActivity activity = start(screen, "{\"IsFaceWill\":\"true\",\"UseLight\":\"true\"}", 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> video.length() > 0);
        return activity;
    }

    @Test
    public void readAloudStepOutlastsABriefFaceLoss() throws InterruptedException {
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            AppCompatActivity activity = startReading(screen);
            LongSupplier lastFaceTime = activity instanceof AuthForLightActivity
                    ? () -> ((AuthForLightActivity) activity).lastFaceTime : () -> ((AuthReaderActivity) activity).lastFaceTime;
            // the face leaves the camera from 1.3 s to 2.1 s after the face clock last moved
            long moved;
            // lastFaceTime is wall-clock time, hence real sleeps. The face is gone from 1.3 s to
            // 2.1 s after the clock last moved, a 0.8 s loss the step must survive.
            while (System.currentTimeMillis() - (moved = lastFaceTime.getAsLong()) < 1300) {
                Thread.sleep(5);
            }
            ProcessCameraProvider.scene = CameraFrames.frame(null);
            // Sleeps zero when 2.1 s has already passed.
            Thread.sleep(Math.max(0, 2100 - (System.currentTimeMillis() - moved)));
            ProcessCameraProvider.scene = CameraFrames.frame(0.5f);
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
            AuthTransBean bean = result(activity);
            assertTrue(screen.getSimpleName() + ": " + bean.getReturnInfo(), bean.isAuthSuccess());
        }
    }

    @Test
    public void readAloudStepEndedEarlyLeavesNoProgressTask() {
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            AppCompatActivity activity = startReading(screen);
            activity.findViewById(R.id.image_close).performClick();
            // Closing while reading returns code -4.
            assertEquals(-4, result(activity).getReturnCode());
            // Destroys first, so the check sees the state left after teardown.
            leave();
            assertFalse(screen.getSimpleName(), activity instanceof AuthForLightActivity
                    ? ((AuthForLightActivity) activity).timerHandler.hasCallbacks(((AuthForLightActivity) activity).timerTask)
                    : ((AuthReaderActivity) activity).progressHandler.hasCallbacks(((AuthReaderActivity) activity).progressRunnable));
        }
    }

    @Test
    public void cameraThatCannotRecordFailsTheReadAloudStep() {
        // This holds for the rest of this test only; @Before sets it true again.
        ProcessCameraProvider.recordsVideo = false;
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            AppCompatActivity activity = start(screen, "{\"IsFaceWill\":\"true\",\"UseLight\":\"true\"}", 0.5f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
            AuthTransBean bean = result(activity);
            assertFalse(bean.isAuthSuccess());
            assertEquals(-2, bean.getReturnCode());
        }
    }

    @Test
    public void refusedPermissionGivesMinus2AndCloseGivesMinus4() {
        for (Class<? extends AppCompatActivity> screen : SCREENS) {
            // Denial comes before start, so the screen asks with request code 1. Refusing both
            // permissions gives -2.
            shadowOf(app).denyPermissions(PERMISSIONS);
            AppCompatActivity activity = start(screen, "{\"IsFaceWill\":\"false\"}", 0.5f);
            assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
            activity.onRequestPermissionsResult(1, PERMISSIONS,
                    new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
            assertEquals(-2, result(activity).getReturnCode());

            // Permissions are granted back so the close case can start normally.
            shadowOf(app).grantPermissions(PERMISSIONS);
            activity = start(screen, "{\"IsFaceWill\":\"false\"}", null);
            activity.findViewById(R.id.image_close).performClick();
            assertEquals(-4, result(activity).getReturnCode());
        }
    }
}
