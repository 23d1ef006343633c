package com.elsavan.landauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.example.authlibrary.liveness.FaceFrames;
import com.example.authlibrary.liveness.SampleLivenessPortraitActivity;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WavWriter;
import com.tencent.cloud.qcloudasrsdk.recorder.service.QCloudAudioMp3RecoderService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.asr.RecognizerClient;
import app.model.LivenessMode;
import app.model.LivenessSessionConfig;
import app.request.RecognizeRequest;
import manager.LivenessManager;
import server.RecognitionServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {
    /** Word i is a tone of 400 + 100 i Hz. */
    private static final List<String> WORDS = Arrays.asList("我", "本人", "同意", "办理", "不");
    /**
     * Results may be added off the test thread, so the list is synchronized.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());
    private RecognitionServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        QCloudAudioMp3RecoderService service = Robolectric.setupService(QCloudAudioMp3RecoderService.class);
        // Binding the recorder service returns the service's own binder instead of nothing.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, QCloudAudioMp3RecoderService.class),
                service.onBind(null));
        server = new RecognitionServer(Collections.singletonMap("AKID-test", "secret-test"), WORDS, 120000);
        // Recognition requests go to the local server instead of the default host.
        RecognizeRequest.defaultHost = server.host();
        LivenessSessionConfig config = new LivenessSessionConfig("c", "t", "s", "", LivenessMode.LAND_VIDEO);
        config.appId = "1250000000";
        // The id and key must match the server's map, otherwise the signature fails (see the
        // wrong-secret case below).
        config.secretId = "AKID-test";
        config.secretKey = "secret-test";
        config.keywords = "本人,同意";
        // A transcript holding a forbidden phrase fails even if it holds every keyword.
        config.forbiddenKeywords = "不同意";
        LivenessManager.getInstance().init(config, results::add);
    }

    @After
    public void tearDown() {
        server.close();
        ShadowAudioRecord.clearSource();
    }

    /** 16 kHz mono PCM: the words' tones, each 300 ms, with 200 ms of silence around them. */
    private static byte[] speech(int... words) {
        // Each word takes 4800 samples (300 ms) plus 3200 samples (200 ms) of silence, so 8000 per
        // word, plus 3200 leading samples, at two bytes each. speech(0, 1, 2, 3) is (4 * 8000 +
        // 3200) * 2 = 70400 bytes, or 2.2 s.
        ByteBuffer pcm = ByteBuffer.allocate((words.length * 8000 + 3200) * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The buffer starts zeroed, so skipping forward leaves silence.
        pcm.position(3200 * 2);
        for (int word : words) {
            for (int i = 0; i < 4800; i++) {
                // Amplitude 8000 stays well inside the 16-bit range.
                pcm.putShort((short) (8000 * Math.sin(2 * Math.PI * (400 + 100 * word) * i / 16000)));
            }
            pcm.position(pcm.position() + 3200 * 2);
        }
        return pcm.array();
    }

    /** Records the sound (and camera frames) through the read-aloud screen; returns the screen. */
    private VideoRecordActivity record(byte[] sound) throws Exception {
        // An array lets the lambda advance the read position.
        int[] offset = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int off, int size, boolean blocking) {
                // Once the sound is used up, reads return 0, and offset equals sound.length.
                int n = Math.min(size, sound.length - offset[0]);
                System.arraycopy(sound, offset[0], data, off, n);
                offset[0] += n;
                return n;
            }
        });
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class,
                new Intent().putExtra("sentence", "我本人同意办理")).setup().get();
        activity.recordButton.performClick();
        byte[] frame = FaceFrames.frame(true, 320, 240, true, false);
        for (int i = 0; i < 3; i++) {
            shadowOf(activity.camera).invokePreviewCallback(frame);
            Thread.sleep(120);
        }
        // The second click is held back until the whole sound has been read, so no word is cut
        // off.
        assertTrue(FaceFrames.await(() -> offset[0] == sound.length, 5000));
        Thread.sleep(50);
        activity.recordButton.performClick();
        return activity;
    }

    private JSONObject failure() throws Exception {
        // State 0 marks a failure. Every failure test waits up to 15 s for the first result.
        assertTrue("result reported", FaceFrames.await(() -> !results.isEmpty(), 15000));
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("State"));
        return result;
    }

    @Test
    public void theRightSentenceOpensTheLivenessScreen() throws Exception {
        // Words 0 to 3 give the sentence passed in the intent.
        VideoRecordActivity activity = record(speech(0, 1, 2, 3));
        assertTrue(FaceFrames.await(activity::isFinishing, 15000));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(results.toString(), SampleLivenessPortraitActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, next.getIntExtra("ORIENTATION_TYPE_NAME", 0));
        // The video is set asynchronously. An MP4's first box type, "ftyp", follows its 4-byte
        // size.
        assertTrue(FaceFrames.await(() -> LivenessManager.getInstance().getConfig().getVideo() != null, 5000));
        byte[] video = android.util.Base64.decode(LivenessManager.getInstance().getConfig().getVideo(), 0);
        assertEquals("ftyp", new String(video, 4, 4));
    }

    @Test
    public void noForbiddenWordsLetTheRightSentenceThrough() throws Exception {
        // An empty forbidden list must not reject a correct sentence.
        LivenessManager.getInstance().getConfig().forbiddenKeywords = "";
        VideoRecordActivity activity = record(speech(0, 1, 2, 3));
        assertTrue(FaceFrames.await(activity::isFinishing, 15000));
        assertEquals(results.toString(), SampleLivenessPortraitActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aForbiddenWordFails() throws Exception {
        // Word 4 placed before word 2 makes the transcript contain the forbidden phrase.
        record(speech(0, 1, 4, 2));
        JSONObject result = failure();
        assertEquals("语音识别不通过", result.getString("Message"));
        assertEquals("我本人不同意", result.getString("Content"));
    }

    @Test
    public void aWrongSentenceFails() throws Exception {
        // Only words 0 and 3, so the keywords are missing.
        record(speech(0, 3));
        assertEquals("我办理", failure().getString("Content"));
    }

    @Test
    public void aSilentRecordingFails() throws Exception {
        // 32000 zero bytes are one second of silence at 16 kHz, 16-bit mono.
        record(new byte[32000]);
        assertEquals("语音识别不通过，请重试！", failure().getString("Message"));
    }

    @Test
    public void aVideoWithoutSoundFails() throws Exception {
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        // With recording off, onRecordComplete treats the captured frames as final.
        activity.recording = false;
        activity.frames.add(FaceFrames.jpeg(FaceFrames.frame(true, 320, 240, true, false)));
        activity.frameTimes.add(0L);
        File file = activity.recordFileHelper.newVideoFile();
        com.googlecode.mp4parser.authoring.Movie movie = new com.googlecode.mp4parser.authoring.Movie();
        byte[] jpeg = activity.frames.get(0);
        com.coremedia.iso.boxes.sampleentry.VisualSampleEntry entry = new com.coremedia.iso.boxes.sampleentry.VisualSampleEntry("jpeg");
        // One JPEG video track with one sample of 100 units at timescale 1000, and no audio track.
        movie.addTrack(new com.video.lib_video_record.VideoCaptureActivity.MediaTrack("video", "vide", entry, 1000, 640, 480,
                Collections.singletonList(new com.googlecode.mp4parser.authoring.SampleImpl(ByteBuffer.wrap(jpeg))), new long[]{100}));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            new com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder().build(movie).writeContainer(out.getChannel());
        }
        activity.onRecordComplete();
        // No result may exist yet: the conversion runs off the main thread, and failure() waits
        // for it.
        assertTrue("converted off the main thread", results.isEmpty());
        failure();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anUnreadableWavFails() throws Exception {
        VideoRecordActivity activity = Robolectric.buildActivity(VideoRecordActivity.class).setup().get();
        // This file is never created.
        activity.recognizeWavAudio(new File(activity.getCacheDir(), "missing.wav").getPath());
        failure();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recognizerClientAnswersTextOrError() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        try {
            // An empty secret key must be rejected in the constructor, before any request.
            new RecognizerClient(host, "1250000000", "AKID-test", "");
            throw new AssertionError("empty key accepted");
        } catch (IllegalArgumentException expected) {
            assertEquals("secretKey is null or empty", expected.getMessage());
        }
        File pcm = File.createTempFile("speech", ".pcm");
        File wav = File.createTempFile("speech", ".wav");
        Files.write(pcm.toPath(), speech(0, 1));
        new WavWriter(16000, 16, 1).convert(pcm.getPath(), wav.getPath());
        List<String> answers = new ArrayList<>();
        List<Exception> errors = new ArrayList<>();
        // First the right key, then a wrong one. Each loop waits for its own answer before the
        // next request.
        for (String key : new String[]{"secret-test", "wrong-secret"}) {
            RecognizerClient client = new RecognizerClient(host, "1250000000", "AKID-test", key);
            client.setCallback((sender, result, error) -> {
                answers.add(result);
                errors.add(error);
            });
            RecognizeRequest request = new RecognizeRequest();
            request.setData(Files.readAllBytes(wav.toPath()));
            client.recognize(request);
            // Computed outside the lambda so the lambda captures a fixed count.
            int expected = answers.size() + 1;
            assertTrue(FaceFrames.await(() -> answers.size() == expected, 10000));
        }
        assertNull(errors.get(0));
        assertEquals("我本人", new JSONObject(answers.get(0)).getJSONObject("Response").getString("Result"));
        assertNotNull(errors.get(1));
        // A wrong key returns an error together with the server's error code in the result text.
        assertTrue(answers.get(1), answers.get(1).startsWith("AuthFailure.SignatureFailure"));
    }
}
