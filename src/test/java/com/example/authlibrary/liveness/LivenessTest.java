package com.example.authlibrary.liveness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.example.authlibrary.R;
import com.example.authlibrary.uicomponents.DangerDialogView;
import com.example.authlibrary.uicomponents.FixedAspectLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.liveness.LivenessListener;
import app.liveness.LivenessSuccessListener;
import app.liveness.SessionConfig;
import app.model.LivenessMode;
import app.model.LivenessSessionConfig;
import com.cytalin.face.livenessdetectorsdk.nativecode.session_manager.ImageList;
import evaluation.EvaluationResult;
import listener.VerificationListener;
import liveness.Base64Payload;
import liveness.FacePositions;
import liveness.ImageProcessParameter;
import liveness.LivenessDetectorConfig;
import manager.LivenessManager;
import server.CompareServer;
import verification.VerificationController;
import verification.VerificationControllerFactory;

@RunWith(RobolectricTestRunner.class)
public class LivenessTest {
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void grantCamera() {
        Application app = RuntimeEnvironment.getApplication();
        // The camera permission must be granted before the activity opens the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
    }

    private SampleLivenessActivity start(LivenessMode mode, String video) throws Exception {
        LivenessSessionConfig config = new LivenessSessionConfig("c", "t", "s", "", mode);
        config.name = "张三";
        config.idNumber = "110101199001011234";
        config.mobile = "13800000000";
        config.requestToken = "token-1";
        config.applyType = "1";
        config.prompt = "请确认[本人]操作";
        config.video = video;
        LivenessManager.getInstance().init(config, results::add);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), SampleLivenessActivity.class.getName());
        SampleLivenessActivity activity = Robolectric.buildActivity(SampleLivenessActivity.class, intent).setup().get();
        // Frames are fed only after the controller reports state 1.
        assertTrue("controller ready", FaceFrames.await(() -> activity.controller != null && activity.controller.getState() == 1, 10000));
        return activity;
    }

    /** Feeds frames until the camera closes; the default session asks head up, open mouth, shut eyes. */
    private void feed(SampleLivenessActivity activity, byte[]... frames) throws Exception {
        for (byte[] frame : frames) {
            // Up to 12 frames per pose. Feeding stops once the session has closed the camera.
            for (int i = 0; i < 12 && activity.cameraHandler.camera != null; i++) {
                shadowOf(activity.cameraHandler.camera).invokePreviewCallback(frame);
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    private void passActions(SampleLivenessActivity activity) throws Exception {
        // cy 170 lifts the face 70 px for head up. Then the mouth opens, then the eyes shut.
        feed(activity, FaceFrames.frame(true, 320, 170, true, false),
                FaceFrames.frame(true, 320, 240, true, true),
                FaceFrames.frame(true, 320, 240, false, false));
    }

    private JSONObject result() throws Exception {
        assertTrue("result reported", FaceFrames.await(() -> !results.isEmpty(), 15000));
        return new JSONObject(results.get(0));
    }

    @Test
    public void normalSessionReportsThePackage() throws Exception {
        SampleLivenessActivity activity = start(LivenessMode.NORMAL, null);
        feed(activity, FaceFrames.frame(true, 320, 240, true, false));
        // After a centred face, the hint shows the first action.
        assertEquals("请抬头", activity.hintView.getText().toString());
        passActions(activity);
        JSONObject result = result();
        assertEquals(1, result.getInt("State"));
        // Content is a Base64 (no line breaks) JSON package: three action JPEGs and one full-width
        // face JPEG.
        byte[] pkg = android.util.Base64.decode(result.getString("Content"), android.util.Base64.NO_WRAP);
        JSONObject content = new JSONObject(new String(pkg, StandardCharsets.UTF_8));
        JSONArray actions = content.getJSONObject("action").getJSONArray("jpeg_list");
        assertEquals(3, actions.length());
        byte[] face = java.util.Base64.getDecoder().decode(content.getJSONObject("fanpai").getJSONArray("jpeg_list").getString(0));
        assertEquals(FaceFrames.W, javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(face)).getWidth());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thirdModeReportsTheServersSimilarity() throws Exception {
        SampleLivenessActivity activity = start(LivenessMode.THIRD, null);
        String url = activity.getString(R.string.api_url);
        java.net.URL u = new java.net.URL(url);
        // The api_url resource must point at this host so the CompareServer below answers it.
        assertEquals("127.0.0.1", u.getHost());
        byte[] idPhoto = FaceFrames.jpeg(FaceFrames.frame(true, 320, 240, true, false));
        try (CompareServer server = new CompareServer(u.getPort(), u.getPath(),
                Collections.singletonMap("110101199001011234", idPhoto), 60000)) {
            passActions(activity);
            JSONObject result = result();
            // Exactly one compare request per session.
            assertEquals(1, server.requests);
            assertEquals(result.toString(), 1, result.getInt("State"));
            double similarity = Double.parseDouble(new JSONObject(result.getString("Value")).getString("Similarity"));
            assertTrue("similarity " + similarity, similarity > 90 && similarity < 100);
            assertEquals("1", new JSONObject(result.getString("Content")).getString("LZZT"));
        }
    }

    @Test
    public void landVideoWithoutVideoReportsVideoMissing() throws Exception {
        // An empty video string must end the session with "video missing", even after the actions
        // pass.
        SampleLivenessActivity activity = start(LivenessMode.LAND_VIDEO, "");
        RelativeLayout content = activity.findViewById(R.id.rl_content);
        // The prompt dialog is the last child added to rl_content and shows config.prompt.
        DangerDialogView prompt = (DangerDialogView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("请确认[本人]操作", prompt.contentView.getText().toString());
        passActions(activity);
        JSONObject result = result();
        assertEquals(0, result.getInt("State"));
        assertEquals("视频文件不存在", result.getString("Message"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void framesWithoutAFaceFail() throws Exception {
        SampleLivenessActivity activity = start(LivenessMode.NORMAL, null);
        feed(activity, FaceFrames.frame(false, 320, 240, true, false));
        JSONObject result = result();
        assertEquals(0, result.getInt("State"));
        assertEquals("活检失败，请重试", result.getString("Message"));
    }

    @Test
    public void backInLandVideoReportsTheFailure() throws Exception {
        SampleLivenessActivity activity = start(LivenessMode.LAND_VIDEO, "");
        // Leaving a LAND_VIDEO session reports the speech failure message and closes the screen.
        activity.onBackPressed();
        JSONObject result = result();
        assertEquals(0, result.getInt("State"));
        assertEquals("语音识别不通过，请重试！", result.getString("Message"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fixedAspectLayoutKeepsItsAttributeRatio() throws Exception {
        SampleLivenessActivity activity = start(LivenessMode.NORMAL, null);
        FixedAspectLayout layout = (FixedAspectLayout) activity.findViewById(R.id.sv_preview).getParent();
        layout.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        // The height comes from the layout's ratio attribute, not the 2000 px offered: width 900
        // gives 1199.
        assertEquals(1199, layout.getMeasuredHeight());
    }

    private static VerificationListener recorder(List<String> calls) {
        return new VerificationListener() {
            public void onInitializeSuccess() { calls.add("success"); }
            public void onInitializeFail(Exception e) { calls.add("fail"); }
            public void onResult(Base64Payload p, FacePositions f) { }
            public void onDetectionData(int a, int b, int c, int d, FacePositions f, ArrayList l) { }
            public void onFrameInfo(int a, int b, int c, int d, FacePositions f) { }
            public void onFailure(int code, Base64Payload p) { }
            public void onEvaluation(EvaluationResult r, int s, FacePositions f, ArrayList l) { }
            public void onPrestartSuccess(Base64Payload p, FacePositions f) { }
        };
    }

    @Test
    public void failedStartIsNotFollowedBySuccess() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (VerificationControllerFactory.ControllerType type : VerificationControllerFactory.ControllerType.values()) {
            LivenessDetectorConfig config = new LivenessDetectorConfig();
            // With no candidate actions, the start must fail.
            config.candidateActions = new ArrayList<>();
            List<String> calls = Collections.synchronizedList(new ArrayList<>());
            VerificationControllerFactory.createController(type, recorder(calls),
                    new ImageProcessParameter(true, 1f, 0f, 270), config, activity, new Handler(Looper.getMainLooper()));
            assertTrue(FaceFrames.await(() -> !calls.isEmpty(), 5000));
            // The extra 300 ms would catch a success reported after the failure.
            FaceFrames.await(() -> false, 300);
            assertEquals(type.toString(), Collections.singletonList("fail"), calls);
        }
    }

    @Test
    public void releaseBeforeTheStartHasEndedCrashesNothing() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on background threads are collected here, and the handler is restored in
        // finally.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            for (VerificationControllerFactory.ControllerType type : VerificationControllerFactory.ControllerType.values()) {
                VerificationController controller = VerificationControllerFactory.createController(type,
                        recorder(new ArrayList<>()), new ImageProcessParameter(true, 1f, 0f, 270),
                        new LivenessDetectorConfig(), activity, new Handler(Looper.getMainLooper()));
                // Each controller is released while its start may still be running.
                controller.release();
            }
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().equals("InitControllerThread")) {
                    // Joining the init threads makes any crash they cause happen before the
                    // assertion.
                    thread.join(10000);
                }
            }
            FaceFrames.await(() -> false, 300);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Collections.emptyList(), crashes);
    }

    /** Takes a session of four actions (head up, open mouth, shut eyes, look both ways) to its end. */
    @Test
    public void actionImagesPastThePackagedThreeAreReleased() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LivenessDetectorConfig config = new LivenessDetectorConfig();
        config.applyPreset(7);
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        class Listener implements LivenessListener, LivenessSuccessListener {
            public void onStatusChanged(int code, Base64Payload p) { calls.add("failed " + code); }
            public void onActionChanged(int a, int b, int c, int d, FacePositions f) { }
            public void onFrameProcessed(int a, int b, int c, int d, FacePositions f, ArrayList l) { }
            public void onLivenessResult(Base64Payload p, FacePositions f) { }
            public void onResult(FacePositions f) { calls.add("passed"); }
        }
        SessionConfig session = new SessionConfig();
        session.init(activity, new Handler(Looper.getMainLooper()), new Listener(),
                new ImageProcessParameter(true, 1f, 0f, 270), config);
        // Up, mouth open, eyes shut, then cx 200 and 440 for looking 120 px to each side.
        byte[][] poses = {FaceFrames.frame(true, 320, 170, true, false), FaceFrames.frame(true, 320, 240, true, true),
                FaceFrames.frame(true, 320, 240, false, false), FaceFrames.frame(true, 200, 240, true, false),
                FaceFrames.frame(true, 440, 240, true, false)};
        for (byte[] pose : poses) {
            // Feeding stops as soon as the session reports pass or fail.
            for (int i = 0; i < 12 && calls.isEmpty(); i++) {
                session.doDetection(pose, FaceFrames.W, FaceFrames.H);
                Thread.sleep(40);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertTrue(FaceFrames.await(() -> !calls.isEmpty(), 5000));
        assertEquals(Collections.singletonList("passed"), calls);
        assertNotNull(session.getDetectResult());
        ImageList images = session.getSessionManager().getActionImages();
        assertEquals(4, images.size());
        // All four action images are kept, but the fourth image's data is released.
        assertEquals(null, images.get(3).getData());
        // Uninit ends the session.
        session.uninit();
    }
}
