package app.telemetry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.camera.detect.DetectControllerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraManager2Test {
    CameraManager2 manager = new CameraManager2();
    SurfaceHolder holder = new SurfaceView(RuntimeEnvironment.getApplication()).getHolder();

    @Before
    public void cameras() {
        // Registers the shadow back and front cameras before each test opens one.
        DetectControllerTest.backAndFrontCameras();
    }

    @After
    public void release() {
        // Releasing the camera after each test lets the next test open it again.
        manager.release();
    }

    /**
     * The auto focus mode gives the preview a focus loop to start and stop.
     */
    Camera openBackWithAutoFocus() {
        manager.openCamera(false);
        Camera camera = manager.getCamera();
        Camera.Parameters params = camera.getParameters();
        params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(params);
        return camera;
    }

    @Test
    public void togglingThePreviewOffStopsFocusingAndOnAgainRestartsIt() {
        Camera camera = openBackWithAutoFocus();
        // Each call flips the preview: the first starts it, the second stops it, the third starts
        // it again.
        manager.togglePreview(holder, 640, 480, 0, false);
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        manager.togglePreview(holder, 640, 480, 0, false);
        assertFalse(shadowOf(camera).isPreviewing());
        assertFalse(shadowOf(camera).hasRequestedAutoFocus());
        manager.togglePreview(holder, 640, 480, 0, false);
        assertTrue(shadowOf(camera).isPreviewing());
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
    }

    @Test
    public void startingThePreviewAgainStopsTheEarlierFocusLoop() {
        openBackWithAutoFocus();
        manager.togglePreview(holder, 640, 480, 0, false);
        AutoFocusHelper first = manager.autoFocusHelper;
        // Starting the preview again must stop the earlier helper's loop before a new one takes
        // over.
        manager.startPreview(640, 480, 0, false);
        assertTrue(first.focusStopped);
    }

    @Test
    public void openingTheFrontCameraReleasesTheOpenOne() {
        Camera back = openBackWithAutoFocus();
        manager.togglePreview(holder, 640, 480, 0, false);
        // Switching cameras releases the back one and cancels its focus. The front one is
        // mirrored.
        manager.openFrontCamera();
        assertTrue(shadowOf(back).isReleased());
        assertFalse(shadowOf(back).hasRequestedAutoFocus());
        assertTrue(manager.isMirrored());
    }
}
