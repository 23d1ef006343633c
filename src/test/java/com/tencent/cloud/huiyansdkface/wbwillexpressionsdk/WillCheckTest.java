package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.tencent.cloud.huiyansdkface.facelight.common.WbCloudNetGjSecurityManger;
import com.tencent.cloud.huiyansdkface.facelight.common.WeOkHttpProvider;
import com.tencent.cloud.huiyansdkface.facelight.ui.FaceWillHostActivity;
import com.tencent.cloud.huiyansdkface.server.WillServer;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.CallableResultTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.EncodeTaskCallback;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.FaceWillVideoRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.RecordTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.VideoEncodeTask;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.EncodeStateListener;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.wav.WillVideoEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.function.Consumer;

/** The will check from the stand-in host against the stand-in server, on sound and frames made here. */
@RunWith(RobolectricTestRunner.class)
public class WillCheckTest {
    private WillServer server;
    /**
     * Set by the test thread and read inside the audio source's reads, which may run on another
     * thread, hence volatile. Each test gets a new instance, so a test that sets nothing feeds
     * only silence.
     */
    private volatile byte[] mic = new byte[0];
    /**
     * Byte offset into mic of the next sound to hand out. It moves only while speaking.
     */
    private volatile int micPos;
    /**
     * Device time up to which sound has been handed out. Only the audio source reads or writes it.
     */
    private long micClock;
    /** The speaker starts once the screen asks for the answer or the reading. */
    private volatile boolean speaking;

    @Before
    public void setUp() throws Exception {
        server = new WillServer();
        server.appIds.put("TIDAwill", "will app");
        server.question = "您是否同意办理本次业务？同意请说两遍：同意";
        server.answer = "2";
        // Lasts 1500 ms, the same length the shadow player reports for every source.
        server.questionAudio = wav(speech(1500));
        WeOkHttpProvider.pathEnv = server.address();
        WbCloudNetGjSecurityManger.serverPublicKey = server.keys.getPublic();
        // The recorder needs a "video/avc" encoder at 640x480 to exist, or no encoder can be
        // created.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                        .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 640, 480)).setColorFormats(new int[] {21}).build())
                .build());
        // The encoder's output: one IDR NAL unit per frame carrying the frame's mean luma.
        ShadowMediaCodec.addEncoder("avc.encoder", new ShadowMediaCodec.CodecConfig(640 * 480 * 3 / 2, 64, (in, out) -> {
            long sum = 0;
            // Only the luma plane counts, and it is two thirds of a 4:2:0 frame: 460800 bytes give
            // n = 307200.
            int n = in.remaining() * 2 / 3;
            for (int i = 0; i < n; i++) sum += in.get() & 0xff;
            // The chroma bytes are skipped but marked as consumed, so the whole input buffer is
            // used.
            in.position(in.limit());
            out.put(new byte[] {0, 0, 0, 1, 0x65}).putLong(sum / n);
        }));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The sound comes in the device's time: a block is given once the clock has passed it.
                micClock = Math.max(micClock, SystemClock.uptimeMillis()) + size / 32;
                // Under Robolectric, uptimeMillis moves only when the main looper clock is
                // advanced, which run() does 50 ms per frame. The cap of 400 sleeps of 5 ms keeps
                // one read from waiting much more than 2 s of real time.
                for (int wait = 0; SystemClock.uptimeMillis() < micClock && wait < 400; wait++) {
                    try {
                        Thread.sleep(5);
                    } catch (InterruptedException ignored) {
                    }
                }
                // Zeros before the prompt shows and after the clip runs out, so the recorder hears
                // silence there.
                for (int i = 0; i < size; i++) data[offset + i] = speaking && micPos + i < mic.length ? mic[micPos + i] : 0;
                // The clip is held back until the prompt shows, so the recorder hears it from its
                // first byte.
                if (speaking) micPos += size;
                return size;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void answerModeFinishesWithTheAnswerRecognisedFromTheVoice() throws Exception {
        // Two 600 ms tones with 400 ms of silence between them. The server is expected to take
        // them as the answer "2".
        mic = speech(600, 400, 600);
        Activity host = run("0", "TIDAwill", false);
        assertEquals("0", shadowOf(host).getResultIntent().getStringExtra("code"));
        assertEquals("1", shadowOf(host).getResultIntent().getStringExtra("type"));
        assertEquals("2", server.lastAsrAnswer);
        assertNotNull(((FaceWillHostActivity) host).videoMd5);
    }

    @Test
    public void silenceEndsInTheNoVoiceRestart() throws Exception {
        Activity host = run("0", "TIDAwill", false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertEquals("41102", shadowOf(host).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void readAloudModeFinishesWithTheReadAudio() throws Exception {
        mic = speech(2000);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // Checked again at the end: the read-aloud flow must leave the music volume at 7.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        Activity host = run("3", "TIDAwill", false);
        assertEquals("0", shadowOf(host).getResultIntent().getStringExtra("code"));
        assertEquals("0", shadowOf(host).getResultIntent().getStringExtra("type"));
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void nodModeFinishesAfterTwoNods() throws Exception {
        Activity host = run("2", "TIDAwill", true);
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("0", shadowOf(host).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void serverRefusalReachesOnFailedWithItsCode() throws Exception {
        Activity host = run("0", "TIDAother", false);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
        assertEquals("66660004", shadowOf(host).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void lowPlayVolumeAfterPauseAndResumeEndsInTheRestart() throws Exception {
        // This step runs before every frame while the fragment is answering, so the pause, resume
        // and volume drop repeat until the flow ends.
        Activity host = run("0", "TIDAwill", false, controller -> {
            FaceWillHostActivity activity = controller.get();
            if (activity.will.willFragment != null && activity.will.willFragment.answering) {
                controller.pause().resume();
                AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
                // The volume change is announced by hand with the platform's volume-changed action
                // and its stream.
                activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                        .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC));
            }
        });
        assertEquals("41106", shadowOf(host).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void recordTaskWithNoQueuedFrameDoesNothing() {
        FaceWillVideoRecorder recorder = new FaceWillVideoRecorder();
        recorder.recording = true;
        recorder.videoEncoder = new WillVideoEncoder(true);
        recorder.videoEncoder.videoEncoding = true;
        // Passes if run() returns without throwing; there is nothing else to check.
        new RecordTask(recorder).run();
    }

    @Test
    public void videoStartThatThrowsReachesOnRecordFailed() {
        // No clip folder could be made, so the recorder has no output path.
        FaceWillVideoRecorder recorder = new FaceWillVideoRecorder();
        recorder.videoEncoder = new WillVideoEncoder(true);
        // Index 0 records success and index 1 failure. An array is used because the listener can
        // only capture effectively final locals.
        boolean[] told = new boolean[2];
        new CallableResultTask(new VideoEncodeTask(recorder), new EncodeTaskCallback(recorder, new EncodeStateListener() {
            @Override
            public void onRecordSuccess() {
                told[0] = true;
            }

            @Override
            public void onRecordFailed() {
                told[1] = true;
            }
        })).run();
        recorder.videoEncoder.audioRecordStopped = true;
        // Runs what is queued on the main looper before the flags are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(told[0]);
        assertTrue(told[1]);
    }

    private Activity run(String willType, String appId, boolean nodding) throws Exception {
        return run(willType, appId, nodding, controller -> { });
    }

    private Activity run(String willType, String appId, boolean nodding,
                         Consumer<ActivityController<FaceWillHostActivity>> step) throws Exception {
        server.willType = willType;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceWillHostActivity.class)
                .putExtra("appId", appId).putExtra("orderNo", "order1").putExtra("userId", "user1")
                .putExtra("nonce", "n0nce").putExtra("sign", "s1gn");
        ActivityController<FaceWillHostActivity> controller = Robolectric.buildActivity(FaceWillHostActivity.class, intent).setup();
        FaceWillHostActivity host = controller.get();
        // Tops of the face mark for a nod: three 30-row steps down, then back to the start, one
        // cycle every five frames.
        int[] rows = {100, 130, 160, 190, 100};
        String prompt = "3".equals(willType) ? "请用普通话大声朗读框内文字" : "请用普通话大声回答框内问题";
        // At most 1500 frames of 50 ms, which is 75 s of looper time. The loop stops as soon as
        // the host is finishing.
        for (int i = 0; i < 1500 && !host.isFinishing(); i++) {
            // Once the prompt has shown, speaking stays true for the rest of the test.
            speaking |= prompt.contentEquals(host.page.tip.getText());
            step.accept(controller);
            shadowOf(host.camera).invokePreviewCallback(frame(nodding ? rows[i % rows.length] : 100));
            // Each frame moves looper time by 50 ms, about 20 frames a second. The real sleep lets
            // the recorder and network threads keep up.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return host;
    }

    /** 16 kHz mono PCM: a 300 Hz tone for the even durations (ms), silence for the odd ones. */
    private static byte[] speech(int... ms) {
        int total = 0;
        // 16 samples of 2 bytes per ms: 600 ms is 19200 bytes.
        for (int m : ms) total += m * 32;
        ByteBuffer pcm = ByteBuffer.allocate(total).order(ByteOrder.LITTLE_ENDIAN);
        for (int k = 0; k < ms.length; k++) {
            for (int i = 0; i < ms[k] * 16; i++) {
                pcm.putShort(k % 2 == 0 ? (short) (8000 * Math.sin(2 * Math.PI * 300 * i / 16000)) : 0);
            }
        }
        return pcm.array();
    }

    private static String wav(byte[] pcm) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length).order(ByteOrder.LITTLE_ENDIAN);
        // The standard 44-byte header. The RIFF size is 36 plus the data, then comes a 16-byte PCM
        // fmt chunk (format 1, one channel, 16000 Hz, 32000 bytes a second, 2-byte frames, 16
        // bits), then the data chunk.
        b.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length).put(pcm);
        return Base64.encodeToString(b.array(), Base64.NO_WRAP);
    }

    /** A 640x480 NV21 frame with a bright face mark whose top is at the given row. */
    private static byte[] frame(int row) {
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        // Every byte starts at 16, chroma included. Only the luma rows of the mark are set
        // brighter.
        java.util.Arrays.fill(nv21, (byte) 16);
        // An 80x80 mark at columns 280 to 359, centred on 320. The lowest top used, 190, still
        // ends at row 270, inside the 480 rows.
        for (int y = row; y < row + 80; y++) java.util.Arrays.fill(nv21, y * 640 + 280, y * 640 + 360, (byte) 235);
        return nv21;
    }
}
