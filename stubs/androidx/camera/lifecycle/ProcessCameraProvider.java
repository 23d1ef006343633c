// Stand-in for androidx.camera.lifecycle.ProcessCameraProvider (CameraX, not served here). The device has one front
// camera; what it sees is the stand-in's input, `scene`, set by a run. While use cases are bound and their lifecycle
// owner is at least STARTED, the camera takes a frame of the scene about 30 times a second and hands it to each bound
// use case; the owner's destruction unbinds them. A camera that cannot record (`recordsVideo` false) refuses to bind
// a VideoCapture, as CameraX does for a use-case combination the device does not support.
package androidx.camera.lifecycle;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.video.VideoCapture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public final class ProcessCameraProvider {
    /** What the camera sees: each frame is taken from it; null gives no frames. */
    public static volatile Bitmap scene;
    /** Whether the camera can stream to a VideoCapture beside the other use cases. */
    public static volatile boolean recordsVideo = true;

    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();
    private static final CameraInfo FRONT = () -> CameraSelector.LENS_FACING_FRONT;

    private final List<UseCase> bound = new CopyOnWriteArrayList<>();
    private volatile LifecycleOwner owner;
    private Thread camera;

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return new ListenableFuture<ProcessCameraProvider>() {
            @Override
            public void addListener(Runnable listener, Executor executor) {
                executor.execute(listener);
            }

            @Override
            public boolean cancel(boolean mayInterrupt) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public ProcessCameraProvider get() {
                return INSTANCE;
            }

            @Override
            public ProcessCameraProvider get(long timeout, java.util.concurrent.TimeUnit unit) {
                return INSTANCE;
            }
        };
    }

    public List<CameraInfo> getAvailableCameraInfos() {
        return Collections.singletonList(FRONT);
    }

    /**
     * There is no main-thread check here, while CameraX throws IllegalStateException when called
     * off the main thread.
     */
    public synchronized void bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector selector, UseCase... useCases) {
        if (selector.lensFacing != FRONT.getLensFacing()) {
            throw new IllegalArgumentException("No available camera can be found");
        }
        for (UseCase useCase : useCases) {
            if (useCase instanceof VideoCapture && !recordsVideo) {
                throw new IllegalArgumentException("No supported surface combination is found for camera device");
            }
        }
        // A new owner drops all earlier bindings here, while CameraX keeps each owner's use cases
        // and throws for one already bound to another owner.
        if (owner != lifecycleOwner) {
            unbindAll();
            owner = lifecycleOwner;
            lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY && owner == source) {
                    unbindAll();
                }
            });
        }
        for (UseCase useCase : useCases) {
            if (!bound.contains(useCase)) {
                bound.add(useCase);
            }
        }
        if (camera == null) {
            camera = new Thread(this::run, "camera");
            camera.setDaemon(true);
            camera.start();
        }
    }

    public synchronized void unbindAll() {
        bound.clear();
        owner = null;
        if (camera != null) {
            camera.interrupt();
            camera = null;
        }
    }

    private void run() {
        while (!Thread.currentThread().isInterrupted()) {
            LifecycleOwner o = owner;
            Bitmap frame = scene;
            if (o != null && frame != null && o.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                for (UseCase useCase : bound) {
                    useCase.onFrame(frame);
                }
            }
            try {
                Thread.sleep(33);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
