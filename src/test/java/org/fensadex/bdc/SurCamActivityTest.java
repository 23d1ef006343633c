package org.fensadex.bdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import facerecognition.FaceAuthServer;

/** SurCamActivity started from the manifest against the stand-in server, on frames and sound made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowJpegYuvImage.class)
public class SurCamActivityTest {
    /**
     * The server records each path it receives, in order, in received.
     */
    private static final String FACE = "/api/facerecognition/faceauth";
    private static final String VOICE = "/api/facerecognition/voiceauth";
    private FaceAuthServer server;

    @Before
    public void setUp() throws Exception {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 128);
        // Every prompt plays for 1000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each test gets its own server and received list, stopped in tearDown.
        server = FaceAuthServer.start(120);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void voiceThenFaceReachesSuccess() throws Exception {
        speak(true);
        // With order [88,99] the server must see the voice request, then the face request.
        Intent result = run(faceWill("[88,99]").putExtra("REQUEST_URL", server.url()), false);
        assertTrue(result.getBooleanExtra("isAuthSuccess", false));
        assertTrue(result.getStringExtra("result_string").contains("\"Success\":true"));
        assertEquals(Arrays.asList(VOICE, FACE), server.received);
    }

    @Test
    public void faceThenVoiceReachesSuccess() throws Exception {
        speak(true);
        Intent result = run(faceWill("[99,88]").putExtra("REQUEST_URL", server.url()).putExtra("FaceId", "F20261212000000000000000042"), false);
        assertTrue(result.getBooleanExtra("isAuthSuccess", false));
        assertTrue(result.getStringExtra("result_string").contains("\"VoicePeak\""));
        assertEquals(Arrays.asList(FACE, VOICE), server.received);
    }

    @Test
    public void serverRefusesASilentReading() throws Exception {
        // Silence is refused at the voice request, and no face request follows.
        speak(false);
        Intent result = run(faceWill("[88,99]").putExtra("REQUEST_URL", server.url()), false);
        assertFalse(result.getBooleanExtra("isAuthSuccess", true));
        assertEquals("未检测到声音，请大声朗读", result.getStringExtra("result_string"));
        assertEquals(Arrays.asList(VOICE), server.received);
    }

    @Test
    public void serverRefusingTheFaceOrTheSecondStepEndsInFailure() throws Exception {
        // The server refuses the face for ids in mismatched.
        server.mismatched.add("F20261212000000000000000043");
        Intent faceOnly = run(new Intent().putExtra("REQUEST_URL", server.url()).putExtra("FaceId", "F20261212000000000000000043"), false);
        assertFalse(faceOnly.getBooleanExtra("isAuthSuccess", true));
        assertEquals("人脸比对不一致", faceOnly.getStringExtra("result_string"));

        speak(true);
        Intent faceLast = run(faceWill("[88,99]").putExtra("REQUEST_URL", server.url()).putExtra("FaceId", "F20261212000000000000000043"), false);
        assertFalse(faceLast.getBooleanExtra("isAuthSuccess", true));
        assertEquals("人脸比对不一致", faceLast.getStringExtra("result_string"));

        speak(false);
        Intent voiceLast = run(faceWill("[99,88]").putExtra("REQUEST_URL", server.url()), false);
        assertFalse(voiceLast.getBooleanExtra("isAuthSuccess", true));
        assertEquals("未检测到声音，请大声朗读", voiceLast.getStringExtra("result_string"));
        // received spans all three runs: FACE; then VOICE, FACE; then FACE, VOICE.
        assertEquals(Arrays.asList(FACE, VOICE, FACE, FACE, VOICE), server.received);
    }

    @Test
    public void closingWhileReadingStopsTheLyricProgress() throws Exception {
        speak(true);
        Intent intent = faceWill("[88,99]").putExtra("REQUEST_URL", server.url()).setClassName("org.fensadex.bdc", "org.fensadex.bdc.SurCamActivity");
        ActivityController<SurCamActivity> controller = Robolectric.buildActivity(SurCamActivity.class, intent).setup();
        SurCamActivity activity = controller.get();
        // 1500 ms lets the 1000 ms prompt end and the reading countdown show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_djs).getVisibility());
        activity.findViewById(R.id.image_close).performClick();
        controller.pause().stop().destroy();
        // The fields are private and are read by name.
        Field handler = SurCamActivity.class.getDeclaredField("timerHandler"), runnable = SurCamActivity.class.getDeclaredField("runnableTimer");
        handler.setAccessible(true);
        runnable.setAccessible(true);
        assertFalse(((Handler) handler.get(activity)).hasCallbacks((Runnable) runnable.get(activity)));
    }

    @Test
    public void serverDownOrNoUrlEndsInFailure() throws Exception {
        String url = server.url();
        // A stopped server and a missing URL must give the same message.
        server.stop();
        for (Intent intent : new Intent[]{new Intent().putExtra("REQUEST_URL", url), new Intent()}) {
            Intent result = run(intent, false);
            assertFalse(result.getBooleanExtra("isAuthSuccess", true));
            assertEquals("刷脸异常，请重新刷脸！", result.getStringExtra("result_string"));
        }
    }

    @Test
    public void readingStepFailsWhenTheFaceLeavesOrNothingIsRecorded() throws Exception {
        speak(true);
        Intent left = run(faceWill("[99,88]").putExtra("REQUEST_URL", server.url()), true);
        assertFalse(left.getStringExtra("result_string"), left.getBooleanExtra("isAuthSuccess", true));
        assertEquals("未检测到人脸", left.getStringExtra("result_string"));

        // Every read returns no bytes, so nothing is recorded. This run sends no request, leaving
        // the first run's face request alone in received.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                return 0;
            }
        });
        Intent silent = run(faceWill("[88,99]").putExtra("REQUEST_URL", server.url()), false);
        assertFalse(silent.getBooleanExtra("isAuthSuccess", true));
        assertEquals("录音失败，请重新录制！", silent.getStringExtra("result_string"));
        assertEquals(Arrays.asList(FACE), server.received);
    }

    private static Intent faceWill(String order) {
        return new Intent().putExtra("Config", "{\"IsFaceWill\":\"true\"}")
                .putExtra("FaceWillConfig", "{\"Tip\":\"我已知晓风险\",\"ReadHint\":\"请朗读\",\"VoiceTxt\":\"本人自愿办理\","
                        + "\"VoiceUrl\":\"http://127.0.0.1/voice.mp3\",\"FaceWillOrder\":" + order + "}");
    }

    /** The microphone hears a 440 Hz tone, or silence, in real time. */
    private static void speak(boolean loud) {
        // A 440 Hz tone at 16000 samples/s arrives in real time. Silence is zeros, yet every read
        // still reports its full even length.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            private long n;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    return 0;
                }
                // n carries across reads, so the tone stays continuous.
                for (int i = 0; i + 1 < size; i += 2, n++) {
                    short s = loud ? (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0)) : 0;
                    buffer[offset + i] = (byte) s;
                    buffer[offset + i + 1] = (byte) (s >> 8);
                }
                return size & ~1;
            }
        });
    }

    /** NV21 preview frame of a dark room with a skin-toned oval shifted by dx of the width. */
    private static byte[] frame(int w, int h, float dx) {
        byte[] nv21 = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float fx = (x - w * (0.5f + dx)) / (w * 0.2f), fy = (y - h * 0.5f) / (h * 0.3f);
                boolean skin = fx * fx + fy * fy <= 1;
                nv21[y * w + x] = (byte) (skin ? 184 : 40);
                if (y % 2 == 0 && x % 2 == 0) {
                    nv21[w * h + y / 2 * w + x] = (byte) (skin ? 157 : 128);
                    nv21[w * h + y / 2 * w + x + 1] = (byte) (skin ? 103 : 128);
                }
            }
        }
        return nv21;
    }

    /**
     * Starts the screen from the manifest and shows it a face (still, then turning) until it returns its result;
     * an empty room instead while the reading countdown runs when leaveWhileReading.
     */
    private static Intent run(Intent intent, boolean leaveWhileReading) throws Exception {
        // The caller's intent is changed in place.
        intent.setClassName("org.fensadex.bdc", "org.fensadex.bdc.SurCamActivity");
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
        SurCamActivity activity = Robolectric.buildActivity(SurCamActivity.class, intent).setup().get();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((android.view.SurfaceView) activity.findViewById(R.id.surfaceView)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // The surface size is 240x320 here. Frames are built from the preview size the screen
        // chose.
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 240, 320);
        // Three still frames, then 12% left, 12% right and centre, repeated.
        float[] moves = {0, 0, 0, -0.12f, 0.12f, 0};
        byte[][] frames = new byte[moves.length][];
        // An all-zero frame stands for the empty room.
        byte[] empty = new byte[activity.previewWidth * activity.previewHeight * 3 / 2];
        for (int i = 0; i < moves.length; i++) {
            frames[i] = frame(activity.previewWidth, activity.previewHeight, moves[i]);
        }
        Field camera = SurCamActivity.class.getDeclaredField("camera");
        camera.setAccessible(true);
        // A 90 s wall-clock cap, so a stuck screen fails the assertion below instead of looping
        // on.
        long end = System.currentTimeMillis() + 90_000;
        View faceStep = activity.findViewById(R.id.FAUTH);
        int shown = faceStep.getVisibility();
        for (int i = 0; !activity.isFinishing() && System.currentTimeMillis() < end; i++) {
            if (faceStep.getVisibility() != shown) {
                shown = faceStep.getVisibility();
                i = 0; // a face step that follows the reading starts from the still face too
            }
            // The camera may be null before it opens or between steps.
            if (camera.get(activity) != null) {
                shadowOf((Camera) camera.get(activity)).invokePreviewCallback(leaveWhileReading && activity.findViewById(R.id.ll_djs).getVisibility() == View.VISIBLE
                        ? empty : frames[i % frames.length]);
            }
            // Each frame gets 300 ms of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            // The screen times a lost face by the wall clock: give it real time while the room is empty.
            Thread.sleep(leaveWhileReading ? 150 : 5);
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("result_type", 0));
        return result;
    }
}
