package app.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import app.pdf417.Pdf417Reader;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.pdf417.PDF417Writer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScanCameraTest {
    final List<Message> messages = new ArrayList<>();
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A copy, because the looper recycles msg once handleMessage returns.
            messages.add(Message.obtain(msg));
        }
    };
    CameraManager manager;

    @Before
    public void openCamera() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared so init builds a fresh manager for each test.
        CameraManager.instance = null;
        CameraManager.init(activity);
        manager = CameraManager.getInstance();
        CameraManager.setFrame(280, 200, -1);
        manager.openDriver(new SurfaceView(activity).getHolder());
        manager.startPreview();
    }

    /** One preview frame through the camera: NV21, white Y plane with the symbol drawn inside the scan rect. */
    Message frame(BitMatrix symbol) {
        int w = manager.configManager.getCameraResolution().x;
        int h = manager.configManager.getCameraResolution().y;
        byte[] nv21 = new byte[w * h * 3 / 2];
        // White Y plane with neutral 0x80 chroma, so only the drawn modules are dark.
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        java.util.Arrays.fill(nv21, w * h, nv21.length, (byte) 0x80);
        if (symbol != null) {
            Rect rect = manager.getPreviewRect();
            // The symbol is centred on the preview rect; it must fit inside the camera frame or
            // the writes below go out of range.
            int left = rect.centerX() - symbol.getWidth() / 2;
            int top = rect.centerY() - symbol.getHeight() / 2;
            for (int y = 0; y < symbol.getHeight(); y++) {
                for (int x = 0; x < symbol.getWidth(); x++) {
                    if (symbol.get(x, y)) {
                        // Only the Y plane is written, since the reader works on luminance.
                        nv21[(top + y) * w + left + x] = 0;
                    }
                }
            }
        }
        // The frame request has to be in place before the callback fires, or the frame is not
        // passed on.
        manager.requestPreviewFrame(handler, 7);
        shadowOf(manager.getCamera()).invokePreviewCallback(nv21);
        ShadowLooper.idleMainLooper();
        // The newest message is the one made for this frame.
        return messages.remove(messages.size() - 1);
    }

    Result scan(Message message) throws Exception {
        YuvImageSource source = manager.buildLuminanceSource((byte[]) message.obj, message.arg1, message.arg2);
        return new Pdf417Reader().decode(new BinaryBitmap(new HybridBinarizer(source)), null);
    }

    @Test
    public void pdf417InTheFrameDecodesToItsText() throws Exception {
        // A 180x60 symbol fits inside the scan rect set in openCamera.
        BitMatrix symbol = new PDF417Writer().encode("BDC-2026 scan", BarcodeFormat.PDF_417, 180, 60);
        Message message = frame(symbol);
        assertEquals(7, message.what);
        Result result = scan(message);
        assertEquals("BDC-2026 scan", result.getText());
        assertEquals("2", result.getResultMetadata().get(ResultMetadataType.ERROR_CORRECTION_LEVEL));

        manager.requestAutoFocus(handler, 8);
        shadowOf(manager.getCamera()).invokeAutoFocusCallback(true, manager.getCamera());
        // No focus message at 1499 ms; it comes at 1500 ms, carrying the focus result.
        ShadowLooper.idleMainLooper(1499, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(messages.isEmpty());
        ShadowLooper.idleMainLooper(Duration.ofMillis(1).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(8, messages.get(0).what);
        assertEquals(Boolean.TRUE, messages.get(0).obj);

        manager.stopPreview();
        assertFalse(manager.isPreviewing());
        // Kept before closeDriver so its release can still be checked.
        android.hardware.Camera camera = manager.getCamera();
        manager.closeDriver();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test(expected = NotFoundException.class)
    public void blankFrameThrowsNotFound() throws Exception {
        scan(frame(null));
    }
}
