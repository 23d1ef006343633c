package app.camera.detect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.tencent.authsdk.activity.IdentityDetectActivity;
import com.uls.facetrack.UlsGlassesTryOn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.face.FaceTracker;
import app.telemetry.CameraManager2;
import app.verify.VerifyConfig;
import appcontext.AppContextHolder;

@RunWith(RobolectricTestRunner.class)
public class DetectControllerTest {
    IdentityDetectActivity activity;
    org.robolectric.android.controller.ActivityController<IdentityDetectActivity> lifecycle;
    int w, h, rotation;

    /** A back camera at 90 degrees and a front one at 270, as a phone has them. */
    public static void backAndFrontCameras() {
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        // 0 is CAMERA_FACING_BACK and 1 is CAMERA_FACING_FRONT.
        back.facing = 0;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = 1;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
    }

    @Before
    public void cameras() {
        // Lets go of any camera an earlier test left in the shared manager.
        CameraManager2.getInstance().release();
        backAndFrontCameras();
        // Three actions and one allowed failure; the first test runs exactly three action stages.
        AppContextHolder.setVerifyConfig(new VerifyConfig.Builder().setRandomActions(3).setMaxActionFailures(1).build());
    }

    /** An NV21 frame: grey ground, bright face, dark eyes and mouth; action as in the tracker's codes. */
    static byte[] frame(int w, int h, int rotation, boolean face, float centreU, int action) {
        // At 90 or 270 degrees the upright picture is h wide and w tall; drawing is done upright
        // in (u, v) and then mapped into the sensor layout.
        boolean turned = rotation % 180 != 0;
        int uw = turned ? h : w, vh = turned ? w : h;
        // The face is an ellipse of a fifth of the width by a quarter of the height; upright
        // 480x640 centred gives rx 96, ry 160 around (240, 320).
        float rx = uw / 5f, ry = vh / 4f, cx = centreU * uw, cy = vh / 2f;
        // Action 5 moves eyes and mouth sideways by 0.35 rx, action 3 moves them down by 0.35 ry,
        // and action 8 raises one eye and lowers the other by 0.15 rx.
        float dx = action == 5 ? 0.35f * rx : 0, dy = action == 3 ? 0.35f * ry : 0, tilt = action == 8 ? 0.15f * rx : 0;
        // NV21 is a full Y plane then a half-size interleaved chroma plane; 128 leaves the chroma
        // neutral and every Y byte is overwritten below.
        byte[] out = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(out, (byte) 128);
        for (int v = 0; v < vh; v++) {
            for (int u = 0; u < uw; u++) {
                // Luma is 100 for the ground, 200 for the face and 20 for eyes and mouth.
                int y = 100;
                if (face && sq((u - cx) / rx) + sq((v - cy) / ry) <= 1) {
                    y = 200;
                    for (int side = -1; side <= 1; side += 2) {
                        float ex = cx + dx + side * 0.4f * rx, ey = cy + dy - 0.2f * ry + side * tilt;
                        // Action 1 draws each eye as a 25x3 slit; otherwise each eye is a 24x16
                        // ellipse.
                        if (action == 1 ? Math.abs(u - ex) <= 12 && Math.abs(v - ey) <= 1 : sq((u - ex) / 12) + sq((v - ey) / 8) <= 1) y = 20;
                    }
                    // The mouth is 51 wide and 7 rows tall, or 31 rows tall for action 2.
                    if (Math.abs(u - cx - dx) <= 25 && Math.abs(v - cy - dy - 0.4f * ry) <= (action == 2 ? 15 : 3)) y = 20;
                }
                int x = u, yy = v;
                // Any rotation other than 90 or 270 is drawn unrotated.
                if (rotation == 90) { x = v; yy = h - 1 - u; } else if (rotation == 270) { x = w - 1 - v; yy = u; }
                out[yy * w + x] = (byte) y;
            }
        }
        return out;
    }

    static float sq(float x) {
        return x * x;
    }

    static void waitFor(BooleanSupplier done) {
        // Wall-clock limit of 10 s, after which the test fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // Sleeping lets the camera and detect threads run between idles.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    PreviewingState previewing() {
        return activity.controller.state instanceof PreviewingState ? (PreviewingState) activity.controller.state : null;
    }

    void startDetection() {
        lifecycle = Robolectric.buildActivity(IdentityDetectActivity.class).setup();
        activity = lifecycle.get();
        SurfaceHolder holder = activity.surfaceView.getHolder();
        // The surface is never really made, so its callbacks are called by hand to start the
        // preview.
        for (SurfaceHolder.Callback cb : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(holder);
        }
        waitFor(() -> previewing() != null);
        // The detect thread posts its 500 ms frame delay when it gets to it: move the clock until it has run.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return previewing().frameEnabled;
        });
        // Read only once the preview runs, so the test frames match the size the camera uses.
        Camera.Size size = CameraManager2.getInstance().getPreviewSize();
        w = size.width;
        h = size.height;
        rotation = CameraManager2.getInstance().getDisplayOrientation();
        // The detection is expected to run on the mirrored front camera.
        assertTrue(CameraManager2.getInstance().isMirrored());
    }

    void give(byte[] data) {
        shadowOf(CameraManager2.getInstance().getCamera()).invokePreviewCallback(data);
        // Waits for the tracker's detection thread to finish, then runs what it posted to the main
        // thread.
        waitFor(() -> !UlsGlassesTryOn.mbFaceDetectionThreadRunning);
        shadowOf(Looper.getMainLooper()).idle();
    }

    String status() {
        return activity.statusView.getText().toString();
    }

    @Test
    public void framesShowingTheExpectedActionsCompleteWithTheSnapshot() {
        startDetection();
        give(frame(w, h, rotation, true, 0.5f, 0));
        give(frame(w, h, rotation, true, 0.5f, 0));
        for (int stage = 0; stage < 3; stage++) {
            // The action asked for now is read back and drawn into the next frame.
            int expected = activity.controller.getLastResult();
            give(frame(w, h, rotation, true, 0.5f, expected));
            if (stage < 2) {
                assertEquals("action " + activity.controller.getLastResult(), status());
                // A new frame counts only once frameEnabled is back, so the test waits for it
                // between stages.
                waitFor(() -> {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    return previewing().frameEnabled;
                });
            }
        }
        assertEquals("passed", status());
        assertNotNull(((ImageView) activity.snapshotView).getDrawable());
    }

    @Test
    public void aSteadyFrontalFaceWithShutEyesIsPhotographed() {
        startDetection();
        for (int i = 0; i < 3; i++) {
            give(frame(w, h, rotation, true, 0.5f, 1));
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                return previewing().frameEnabled;
            });
        }
        assertNotNull(previewing().livenessChecker.snapshot);
    }

    @Test
    public void aPreviewThatFailsToStartLetsTheCameraGo() {
        // Leaves the front camera with no preview sizes, so starting its preview fails with camera
        // error 1.
        Camera front = Camera.open(1);
        front.getParameters().remove("preview-size-values");
        front.release();
        lifecycle = Robolectric.buildActivity(IdentityDetectActivity.class).setup();
        activity = lifecycle.get();
        for (SurfaceHolder.Callback cb : shadowOf(activity.surfaceView).getFakeSurfaceHolder().getCallbacks()) {
            cb.surfaceCreated(activity.surfaceView.getHolder());
        }
        waitFor(() -> status().equals("camera error 1"));
        lifecycle.pause();
        // Pausing after the failed start must leave the manager without a camera.
        assertNull(CameraManager2.getInstance().getCamera());
    }

    @Test
    public void framesWithNoFaceRetryThenGiveUp() {
        startDetection();
        give(frame(w, h, rotation, false, 0.5f, 0));
        assertTrue(status().endsWith("try again"));
        // The first frame and 98 more still ask to try again; the 100th faceless frame ends in
        // "failed".
        for (int i = 0; i < 98; i++) {
            give(frame(w, h, rotation, false, 0.5f, 0));
        }
        assertTrue(status().endsWith("try again"));
        give(frame(w, h, rotation, false, 0.5f, 0));
        assertEquals("failed", status());
    }

    @Test
    public void theTimeOutEndsTheRunAndARestartPutsItOff() {
        startDetection();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Restarts the run after 10 s; 10 s later it still shows an action and 6 s more bring the
        // time out, so the restart put the time out off.
        activity.controller.triggerAction();
        detectThreadIdle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        detectThreadIdle();
        assertTrue(status().startsWith("action "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitFor(() -> status().equals("time out"));
        lifecycle.pause();
        assertEquals(null, CameraManager2.getInstance().getCamera());
    }

    void detectThreadIdle() {
        boolean[] done = new boolean[1];
        // Work on that handler runs in order, so when this runs every task posted before it has
        // run.
        activity.controller.workHandler.post(() -> done[0] = true);
        waitFor(() -> done[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tracker on a 480 x 640 portrait surface. */
    static FaceTracker portraitTracker() {
        // The tracker reads only the surface frame, here a 480 x 640 portrait one.
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            @Override
            public Rect getSurfaceFrame() {
                return new Rect(0, 0, 480, 640);
            }
        };
        SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication()) {
            @Override
            public SurfaceHolder getHolder() {
                return holder;
            }
        };
        return new FaceTracker(RuntimeEnvironment.getApplication(), view);
    }

    @Test
    public void faceTrackerTellsACentredFaceFromOneAcrossTheEdge() {
        FaceTracker tracker = portraitTracker();
        Camera camera = Camera.open(1);
        Camera.Size size = camera.new Size(640, 480);
        // With no face the tracker answers 2.
        assertEquals(2, check(tracker, frame(640, 480, 270, false, 0.5f, 0), size));
        try { Thread.sleep(600); } catch (InterruptedException e) { throw new AssertionError(e); }
        // The first face frame's answer is not checked; the next centred one must give 0.
        check(tracker, frame(640, 480, 270, true, 0.5f, 0), size);
        assertEquals(0, check(tracker, frame(640, 480, 270, true, 0.5f, 0), size));
        // A centre at 0.1 of 480 is 48, less than rx 96, so the face ellipse crosses the left edge
        // and the answer is 1.
        assertEquals(1, check(tracker, frame(640, 480, 270, true, 0.1f, 0), size));
        camera.release();
    }

    @Test
    public void faceAnchorOfAFaceLostMeanwhileIsNoCrash() throws Exception {
        FaceTracker tracker = portraitTracker();
        CameraManager2.getInstance().openCamera(true);
        Camera.Size size = CameraManager2.getInstance().getCamera().new Size(640, 480);
        check(tracker, frame(640, 480, 270, true, 0.5f, 0), size);
        assertEquals(0, check(tracker, frame(640, 480, 270, true, 0.5f, 0), size));
        Throwable[] thrown = new Throwable[1];
        Thread ui = new Thread(() -> {
            try {
                tracker.getFaceAnchor();
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        // The camera thread loses the face while the UI thread waits for the lock in getFaceAnchor.
        synchronized (tracker.lock) {
            ui.start();
            // Waits until the UI thread is blocked on the lock, so the face is lost strictly
            // before getFaceAnchor runs.
            while (ui.getState() != Thread.State.BLOCKED) {
                Thread.sleep(1);
            }
            tracker.checkFrame(frame(640, 480, 270, false, 0.5f, 0), size, 270);
        }
        ui.join();
        waitFor(() -> !UlsGlassesTryOn.mbFaceDetectionThreadRunning);
        // Anything getFaceAnchor threw was kept by the UI thread and fails the test here.
        assertNull(thrown[0]);
    }

    static int check(FaceTracker tracker, byte[] data, Camera.Size size) {
        // 270 matches the rotation the test frames are drawn with.
        int result = tracker.checkFrame(data, size, 270);
        waitFor(() -> !UlsGlassesTryOn.mbFaceDetectionThreadRunning);
        return result;
    }
}
