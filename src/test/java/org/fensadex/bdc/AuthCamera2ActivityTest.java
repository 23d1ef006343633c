package org.fensadex.bdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Frames posted to the image reader are backed by the shadowed JPEG image.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraFrames.JpegImage.class)
public class AuthCamera2ActivityTest {
    static final String VOICE = "file:///sdcard/voice/read.mp3";
    /**
     * nowAuthType 0 runs the still-face and head-turn flow, and 1 runs the read-aloud recording,
     * as the tests below use them.
     */
    static final String FACE_WILL = "{\"Tip\":\"本人自愿办理\",\"ReadHint\":\"请朗读\",\"VoiceTxt\":\"请大声朗读\","
            + "\"VoiceUrl\":\"" + VOICE + "\",\"FaceWillOrder\":[99,88]}";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<AuthCamera2Activity> controller;

    @Before
    public void frontCameraAndBrightness() {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        ((ShadowCameraCharacteristics) Shadow.extract(front)).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        // A front camera with id "1". Without it no capture session opens and start() times out.
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", front);
        // The voice is given a 1000 ms length so the player can prepare and complete it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VOICE), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void leave() {
        // Safe to call twice: the controller is nulled after it is torn down.
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
    }

    /**
     * Up to 500 rounds of 10 ms, about 5 s. Each round idles the main looper by hand and gives
     * background threads real time.
     */
    static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle and check, so a condition met during the final sleep still counts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The result the screen returns: the bean, also as JSON in result_string. */
    static AuthTransBean result(Activity activity) {
        // The result is set from async frame handling, so wait for finish first.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        AuthTransBean bean = data.getParcelableExtra("AuthTransBean");
        assertEquals(1, data.getIntExtra("result_type", 0));
        // result_string must equal the fastjson form of the same bean.
        assertEquals(JSON.toJSONString(bean), data.getStringExtra("result_string"));
        return bean;
    }

    private AuthCamera2Activity start(boolean faceWill, int nowAuthType) {
        // Tears down an earlier screen so only one activity holds the camera.
        if (controller != null) {
            leave();
        }
        Intent intent = new Intent().setClassName(app, AuthCamera2Activity.class.getName()).putExtra("FaceId", "f2")
                .putExtra("Config", "{\"IsFaceWill\":\"" + faceWill + "\"}").putExtra("FaceWillConfig", FACE_WILL)
                .putExtra("nowAuthType", nowAuthType).putExtra("tipText", "请注意【谨防诈骗】");
        // The intent must resolve through the manifest.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        controller = Robolectric.buildActivity(AuthCamera2Activity.class, intent).setup();
        AuthCamera2Activity activity = controller.get();
        assertEquals("请注意【谨防诈骗】", ((TextView) activity.findViewById(R.id.text_fxts)).getText().toString());
        // Frames can only be posted once the capture session exists.
        waitFor(() -> activity.cameraPreview.captureSession != null);
        return activity;
    }

    /** The camera takes one frame; cx: where the face is, null for none. */
    private static void show(AuthCamera2Activity activity, Float cx) {
        CameraFrames.post(activity.cameraPreview.imageReader, CameraFrames.frame(cx));
        // Frames are handled one at a time: wait until this one is taken and processing is clear.
        waitFor(() -> CameraFrames.taken() && !activity.processing.get());
    }

    @Test
    public void simpleModePassesOnAFaceAndFailsWithoutOne() {
        AuthCamera2Activity activity = start(false, 0);
        // Three face frames are enough to pass simple mode.
        for (int i = 0; i < 3; i++) {
            show(activity, 0.5f);
        }
        assertTrue(result(activity).isAuthSuccess());

        activity = start(false, 0);
        // Thirty frames without a face end in failure.
        for (int i = 0; i < 30; i++) {
            show(activity, null);
        }
        AuthTransBean failed = result(activity);
        assertFalse(failed.isAuthSuccess());
        assertEquals("未检测到人脸，认证失败", failed.getReturnInfo());
    }

    @Test
    public void order99Then88ReachesSuccessWithBothPaths() {
        AuthCamera2Activity activity = start(true, 0);
        for (Float cx : new Float[]{0.5f, 0.5f, 0.5f, 0.36f, 0.64f}) {
            show(activity, cx);
            // the face step's flow goes on to a head turn after the face sat still
            assertEquals(cx == 0.64f, activity.isFinishing());
        }
        assertTrue(result(activity).isAuthSuccess());

        AuthCamera2Activity reader = start(true, 1);
        // 1100 ms of looper time outlasts the 1000 ms voice, after which recording begins.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> reader.cameraPreview.recording);
        // Advances the read-aloud timer to its end. A few more face frames then let the step
        // finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        for (int i = 0; i < 3 && !reader.isFinishing(); i++) {
            show(reader, 0.5f);
        }
        AuthTransBean bean = result(reader);
        assertTrue(bean.isAuthSuccess());
        assertEquals(new File(app.getExternalFilesDir(null), "f2.mp4").getPath(), bean.getVideoMp4Path());
        // More than 44 bytes means the WAV file holds audio beyond a canonical header.
        assertTrue(new File(bean.getAudioAwvPath()).length() > 44);
    }

    /** Starts the read-aloud step and returns once it records. */
    private AuthCamera2Activity startReading() {
        AuthCamera2Activity reader = start(true, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> reader.cameraPreview.recording);
        return reader;
    }

    @Test
    public void readAloudStepOutlastsABriefFaceLoss() throws InterruptedException {
        AuthCamera2Activity reader = startReading();
        // the face is gone for two frames 300 ms apart, 1.7 s after the face clock last moved
        do {
            show(reader, 0.5f);
        } while (System.currentTimeMillis() - reader.lastFaceTime < 1700);
        show(reader, null);
        // Real time, because lastFaceTime is compared with the wall clock.
        Thread.sleep(300);
        show(reader, null);
        // The face returns about 2 s after lastFaceTime last moved, and the step must still
        // succeed.
        show(reader, 0.5f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        for (int i = 0; i < 3 && !reader.isFinishing(); i++) {
            show(reader, 0.5f);
        }
        AuthTransBean bean = result(reader);
        // Shows the return info in the failure message.
        assertTrue(bean.getReturnInfo(), bean.isAuthSuccess());
    }

    @Test
    public void readAloudStepEndedEarlyLeavesNoProgressTask() {
        AuthCamera2Activity reader = startReading();
        reader.findViewById(R.id.image_close).performClick();
        waitFor(reader::isFinishing);
        leave();
        // After an early close and destroy, no progress task may still be queued on timerHandler.
        assertFalse(reader.timerHandler.hasCallbacks(reader.progressRunnable));
    }

    @Test
    public void closeCancels() {
        AuthCamera2Activity activity = start(false, 0);
        activity.findViewById(R.id.image_close).performClick();
        waitFor(activity::isFinishing);
        // Closing gives RESULT_CANCELED, not a result bean.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
