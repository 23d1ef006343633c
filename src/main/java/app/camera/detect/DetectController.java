/*
 * Runs the detection states on a dedicated handler thread. resume, pause, triggerAction and the
 * surface callbacks only set flags and queue work messages, which handleMessage turns into
 * startDetect, stopDetect and onDetectTimeout on that thread. Detection begins only when the
 * surface exists and the controller is unpaused. pause blocks its caller until stopDetect has run
 * there. States reach the listener through mainHandler, and nextResult picks each round's expected
 * action code from the configured pool.
 */
package app.camera.detect;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import appcontext.AppContextHolder;
import mvp.BaseController;

import java.util.Random;

/**
 * Controller to handle action detection.<br/>
 * State Machine: CameraOpenState -> CameraPreviewState -> PreviewDelayState -> PreviewingState,
 * CameraErrorState when the camera cannot be opened.
 * Work messages: 400 resume, 410 pause, 420 restart the previewing state.
 */
public class DetectController extends BaseController implements Handler.Callback, SurfaceHolder.Callback {
    public static interface DetectListener {
        /**
         * camera preview size
         *
         * @param size preview size
         */
        public void onPreviewSize(Camera.Size size);

        /**
         * the liveness checker asked to retry the current action
         */
        public void onDetectStart();

        /**
         * the liveness checker gave up on the current action
         */
        public void onDetectReady();

        /**
         * the next action has been chosen
         */
        public void onDetectStop();

        /**
         * detection keyframe
         *
         * @param keyFrame key frame of detection success
         */
        public void onDetectBitmap(Bitmap keyFrame);

        /**
         * detection time is over
         */
        public void onDetectFinish();

        /**
         * detection result
         *
         * @param errorCode error code
         */
        public void onDetectResult(int errorCode);
    }

    /*context*/
    public DetectListener listener;
    public HandlerThread detectThread;
    /**
     * Bound to detectThread's looper with this as callback, so handleMessage and every transition
     * it starts run on that thread.
     */
    public Handler workHandler;
    /**
     * new Handler() takes the looper of the constructing thread, so the controller must be built
     * on the thread meant to receive listener calls.
     */
    public Handler mainHandler;
    public SurfaceView surfaceView;
    public int cameraId;

    /*working status*/
    public boolean surfaceReady = false;
    /**
     * Starts true, so nothing starts until resume is called, even if the surface already exists.
     */
    public boolean paused = true;
    /**
     * Set by startDetect and cleared by stopDetect; it blocks a second start and tells states
     * whether leaving should release the camera.
     */
    public boolean detecting = false;
    public Object lock = new Object();

    /**
     * Used when randomActions is 6 or any unlisted value; 8 appears twice, so it is drawn with
     * probability 2/6 against 1/6 for each other code.
     */
    public int[] strongResults = new int[]{2, 1, 5, 3, 8, 8};
    /**
     * The medium and weak pools are the first three and first four codes of the strong pool, used
     * for randomActions 3 and 4.
     */
    public int[] mediumResults = new int[]{2, 1, 5};
    public int[] weakResults = new int[]{2, 1, 5, 3};
    public int lastResult;

    public DetectController() {
        detectThread = new HandlerThread("ActionDetect-thread");
        detectThread.start();
        workHandler = new Handler(detectThread.getLooper(), this);
        mainHandler = new Handler();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 400:
                startDetect();
                break;
            case 410:
                stopDetect();
                break;
            case 420:
                onDetectTimeout();
                break;
        }

        return false;
    }

    public DetectListener getListener() {
        return listener;
    }

    public void setListener(DetectListener listener) {
        this.listener = listener;
    }

    public Handler getMainHandler() {
        return mainHandler;
    }

    /**
     * Both this and surfaceCreated send 400, so whichever comes second starts detection, since
     * startDetect needs both flags.
     */
    public void resume() {
        this.paused = false;
        workHandler.sendEmptyMessage(400);
    }

    public void pause() {
        this.paused = true;
        synchronized (lock) {
            // Sent while holding the lock, so stopDetect's notify cannot come before the wait.
            workHandler.sendEmptyMessage(410);
            try {
                lock.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void triggerAction() {
        workHandler.sendEmptyMessage(420);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    public int getCameraId() {
        return cameraId;
    }

    public boolean isDetecting() {
        return detecting;
    }

    public int getLastResult() {
        return lastResult;
    }

    public int nextResult() {
        int result;
        do {
            // Redraws until the code differs from lastResult, which starts at 0, a value no pool
            // holds. Example: with lastResult 5 and the medium pool, a draw of 5 repeats and a
            // draw of 1 is kept.
            result = randomResult();
        } while (result == lastResult);
        lastResult = result;
        return result;
    }

    public void attachSurface(SurfaceView surfaceView, int cameraId) {
        this.surfaceView = surfaceView;
        this.cameraId = cameraId;
        surfaceView.getHolder().addCallback(this);
        // Sets the first expected action here, so PreviewingState.initialize can read it through
        // getLastResult.
        nextResult();
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        workHandler.sendEmptyMessage(400);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    public void release() {
        // Afterwards both handlers are null, so nothing that sends or posts messages may run after
        // release.
        workHandler.removeCallbacksAndMessages(null);
        workHandler = null;
        mainHandler.removeCallbacksAndMessages(null);
        mainHandler = null;
        detectThread.quit();
        detectThread = null;
    }

    public final void startDetect() {
        if (detecting) {
            return;
        }
        if (surfaceReady && !paused) {
            detecting = true;
            transitionTo(new CameraOpenState(this));
        }
    }

    public final void stopDetect() {
        // Cleared before the transition, so any state stop run during it sees detection ended and
        // releases the camera.
        detecting = false;
        // Drops any 400 or 420 queued behind this 410, so none of them restarts detection after
        // the reset.
        workHandler.removeCallbacksAndMessages(null);
        transitionTo(new BaseController.ResetState(this));
        synchronized (lock) {
            lock.notify();
        }
    }

    public final void onDetectTimeout() {
        // A 420 in any other state, or after stopDetect, is ignored; in PreviewingState, start
        // restarts its timers.
        if (detecting && state instanceof PreviewingState) {
            state.start();
        }
    }


    public final int randomResult() {
        Random random = new Random();
        int index;
        int result;
        // Each index bound equals its pool's length. Example: with randomActions 4, nextInt(4)
        // yields 0 to 3, and index 3 gives weakResults[3], which is 3.
        switch (AppContextHolder.getConfig().randomActions) {
            case 3:
                index = random.nextInt(3);
                result = mediumResults[index];
                break;
            case 4:
                index = random.nextInt(4);
                result = weakResults[index];
                break;
            case 6:
            default:
                index = random.nextInt(6);
                result = strongResults[index];
                break;
        }
        return result;
    }
}
