package org.fensadex.bdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaRecorder;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;

import com.alibaba.fastjson.JSON;

import org.fensadex.bdc.bean.AuthTransBean;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Runs AuthCameraActivity on the old Camera API with native graphics, so the JPEGs that
 * ShadowJpegYuvImage writes from the NV21 frames below can be decoded again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowJpegYuvImage.class)
public class AuthCameraActivityTest {
    private static final String WILL = "{\"Tip\":\"请朗读\",\"ReadHint\":\"声音洪亮\",\"VoiceTxt\":\"我自愿办理\","
            + "\"VoiceUrl\":\"http://127.0.0.1/voice.mp3\",\"FaceWillOrder\":[99,88]}";

    @Before
    public void device() {
        // Every test starts from the same system brightness setting.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 120);
        // every prompt plays for 300 ms; the microphone hears a 500 Hz tone in real time
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Each read sleeps 5 ms, so audio arrives at roughly real pace. The samples are a 500 Hz
        // sine at 16000 samples/s with amplitude 8000.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            // t counts samples across reads, so the tone runs on without a jump between buffers.
            long t;

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupted read returns no bytes instead of throwing into the recording
                    // thread.
                    return 0;
                }
                // Only whole 16-bit samples are written, low byte first. An odd trailing byte is
                // left as it was. For example, t = 8 gives sin(π/2) = 1, so s = 8000 = 0x1F40 and
                // the bytes are 0x40, 0x1F.
                for (int i = 0; i + 1 < size; i += 2, t++) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 500 * t / 16000.0));
                    data[offset + i] = (byte) s;
                    data[offset + i + 1] = (byte) (s >> 8);
                }
                // Reports the even number of bytes written: a size of 1023 reports 1022.
                return size & ~1;
            }
        });
    }

    /**
     * Controller of the most recent start(), so a test can drive that screen's lifecycle to
     * destroy.
     */
    private static ActivityController<AuthCameraActivity> last;

    /**
     * Null config or willConfig leaves that extra out. step goes in as nowAuthType. The fake
     * surface holder calls no callbacks on its own, so creation and a 480x640 change are sent here
     * in the device's order.
     */
    private static AuthCameraActivity start(String config, String willConfig, int step) {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("org.fensadex.bdc", "org.fensadex.bdc.AuthCameraActivity")
                .putExtra("FaceId", "face-0001").putExtra("REQUEST_URL", "http://127.0.0.1:1").putExtra("nowAuthType", step);
        if (config != null) {
            intent.putExtra("Config", config);
        }
        if (willConfig != null) {
            intent.putExtra("FaceWillConfig", willConfig);
        }
        // Fails at once if the manifest does not declare the activity for this intent.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        last = Robolectric.buildActivity(AuthCameraActivity.class, intent).setup();
        AuthCameraActivity activity = last.get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(activity.surfaceView).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 480, 640);
        return activity;
    }

    /** NV21 preview frame: dark room, and a skin-toned oval shifted by dx of the width (face) or none. */
    private static byte[] frame(AuthCameraActivity a, boolean face, float dx) {
        // NV21 holds w*h luma bytes, then interleaved V,U at half resolution: w*h*3/2 bytes, e.g.
        // 460800 for 640x480. The oval has radii 0.2w and 0.3h. Skin is Y 184, V 157, U 103. The
        // room is Y 40 with neutral chroma 128.
        int w = a.previewWidth, h = a.previewHeight;
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float fx = (x - w * (0.5f + dx)) / (w * 0.2f), fy = (y - h * 0.5f) / (h * 0.3f);
                boolean skin = face && fx * fx + fy * fy <= 1;
                nv21[y * w + x] = (byte) (skin ? 184 : 40);
                // One V,U pair per 2x2 block. A chroma row holds w bytes, hence y / 2 * w.
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[w * h + y / 2 * w + x] = (byte) (skin ? 157 : 128);
                    nv21[w * h + y / 2 * w + x + 1] = (byte) (skin ? 103 : 128);
                }
            }
        }
        return nv21;
    }

    /** Hands the frame to the preview callback count times, 100 ms apart, while the screen runs. */
    private static void show(AuthCameraActivity a, byte[] frame, int count) {
        // Stops as soon as the screen finishes. Each frame is followed by 100 ms of main-looper
        // time, so 40 frames span 4 s.
        for (int i = 0; i < count && !a.isFinishing(); i++) {
            shadowOf(a.camera).invokePreviewCallback(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Runs pending work, then requires RESULT_OK, result_type 1, and agreement between the
     * parcelled bean and its JSON copy on success.
     */
    private static AuthTransBean result(Activity a) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent data = shadowOf(a).getResultIntent();
        assertEquals(1, data.getIntExtra("result_type", 0));
        AuthTransBean bean = data.getParcelableExtra("AuthTransBean");
        assertEquals(bean.isAuthSuccess(), JSON.parseObject(data.getStringExtra("result_string"), AuthTransBean.class).isAuthSuccess());
        return bean;
    }

    @Test
    public void simpleModePassesOnAFaceAndFailsOnAnEmptyFrame() {
        AuthCameraActivity a = start("{\"IsFaceWill\":false}", null, 0);
        List<byte[]> buffers = shadowOf(a.camera).getAddedCallbackBuffers();
        // The last callback buffer handed to the camera must fit exactly one NV21 frame.
        assertEquals(a.previewWidth * a.previewHeight * 3 / 2, buffers.get(buffers.size() - 1).length);
        show(a, frame(a, true, 0), 5);
        assertTrue(result(a).isAuthSuccess());

        AuthCameraActivity b = start(null, null, 0);
        // Forty empty frames give the screen 4 s of looper time to give up.
        show(b, frame(b, false, 0), 40);
        AuthTransBean failed = result(b);
        assertFalse(failed.isAuthSuccess());
        assertEquals("未检测到人脸，认证失败", failed.getReturnInfo());
    }

    @Test
    public void faceStepThenReadAloudStepSucceedWithRecordings() {
        // IsFaceWill is a JSON string here, a JSON boolean at the first start above.
        AuthCameraActivity face = start("{\"IsFaceWill\":\"true\"}", WILL, 0);
        show(face, frame(face, true, 0), 4);
        assertFalse(face.isFinishing());
        // Four still frames lead to the turn-head prompt, not to a result.
        assertEquals("请左右转头", face.messageView.getText().toString());
        // The face moves 12% of the width left, then right, then back to centre.
        show(face, frame(face, true, -0.12f), 2);
        show(face, frame(face, true, 0.12f), 2);
        show(face, frame(face, true, 0), 2);
        assertTrue(result(face).isAuthSuccess());

        AuthCameraActivity read = start("{\"IsFaceWill\":\"true\"}", WILL, 1);
        // 400 ms covers the 300 ms prompt before recording is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(read.recording);
        // Ninety frames give 9 s of looper time.
        show(read, frame(read, true, 0), 90);
        AuthTransBean done = result(read);
        assertTrue(done.isAuthSuccess());
        assertTrue(done.getAudioAwvPath().endsWith("face-0001.pcm"));
        assertTrue(new File(done.getAudioAwvPath()).length() > 0);
        assertTrue(done.getVideoMp4Path().endsWith("face-0001.mp4"));
    }

    @Test
    public void eitherStepFailsWithoutAFace() {
        AuthCameraActivity face = start("{\"IsFaceWill\":\"true\"}", WILL, 0);
        show(face, frame(face, false, 0), 40);
        assertEquals("未检测到人脸，认证失败", result(face).getReturnInfo());

        AuthCameraActivity read = start("{\"IsFaceWill\":\"true\"}", WILL, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        show(read, frame(read, false, 0), 30);
        AuthTransBean lost = result(read);
        assertFalse(lost.isAuthSuccess());
        assertEquals("未检测到人脸", lost.getReturnInfo());
    }

    /** The device's recorder fails to start (video size it cannot take); like a device's, it refuses stop unstarted. */
    @Implements(MediaRecorder.class)
    public static class ShadowFailingRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void start() {
            // Start always throws, so the recorder never reaches a recording state.
            throw new RuntimeException("start failed: -19");
        }

        @Implementation
        protected void stop() {
            throw new IllegalStateException("stop called in an invalid state");
        }
    }

    @Test
    @Config(shadows = ShadowFailingRecorder.class)
    public void readAloudStepFailsWhenTheVideoRecorderCannotStart() {
        AuthCameraActivity read = start("{\"IsFaceWill\":\"true\"}", WILL, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        show(read, frame(read, true, 0), 90);
        AuthTransBean failed = result(read);
        assertFalse(failed.isAuthSuccess());
        assertEquals("打开录像失败", failed.getReturnInfo());
        // Teardown runs here against the throwing shadow. A stop() on the unstarted recorder would
        // throw and fail the test.
        last.pause().stop().destroy();
    }

    @Test
    public void closeCancels() {
        AuthCameraActivity a = start(null, null, 0);
        // Closing sets no result intent, so the code stays RESULT_CANCELED.
        a.findViewById(R.id.image_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertNull(shadowOf(a).getResultIntent());

        // closed while reading aloud: the subtitle's progress stops with the screen
        AuthCameraActivity read = start("{\"IsFaceWill\":\"true\"}", WILL, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // The subtitle progress task is queued while reading. Close plus destroy must leave none
        // behind.
        assertTrue(read.handler.hasCallbacks(read.runnable));
        read.findViewById(R.id.image_close).performClick();
        last.pause().stop().destroy();
        assertFalse(read.handler.hasCallbacks(read.runnable));
    }
}
