/*
 * Each start attaches this state as the camera's preview callback after a delay and passes frames
 * to a LivenessChecker while frameEnabled is set. The checker's callbacks stop or pause the frame
 * flow and post one of the Preview task classes to the main handler. The timers run on handler,
 * which uses the constructing thread's looper. stop cancels every timer, detaches the callback and
 * always releases the camera.
 */
package app.camera.detect;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;

import app.face.LivenessChecker;
import app.telemetry.CameraManager2;
import appcontext.AppContextHolder;
import mvp.BasePresenter;

/**
 * Detection state that feeds camera preview frames to the liveness checker.
 * Messages: 600 ends the detection, 610 starts the frame callback, 620 re-enables frames.
 */
public class PreviewingState extends BaseDetectState implements Camera.PreviewCallback, Handler.Callback,
        LivenessChecker.LivenessListener {
    /**
     * Frames keep arriving while this is false; onPreviewFrame simply drops them.
     */
    public boolean frameEnabled = false;
    public LivenessChecker livenessChecker;

    public Handler handler;

    public Camera.Size previewSize;

    public PreviewingState(BasePresenter presenter) {
        super(presenter);
        initialize();
    }

    @Override
    public void onGiveUp() {
        stopPreviewCallback();
        // Cancels the end timer, so onDetectFinish is not posted after the listener has heard
        // onDetectReady.
        handler.removeMessages(600);
        getDetectController().getMainHandler().post(new PreviewShowTask(this));
    }

    @Override
    public void onRetry() {
        // Only notifies the listener; the callback and the timers keep running.
        getDetectController().getMainHandler().post(new PreviewStopTask(this));
    }

    @Override
    public void onNextStage() {
        // Frames are dropped for 600 ms until message 620 turns them back on. The new expected
        // action is set meanwhile, and the checker is not reset, unlike with 610.
        disableFrames();
        handler.sendEmptyMessageDelayed(620, 600L);
        livenessChecker.setExpectedResult(getDetectController().nextResult());
        getDetectController().getMainHandler().post(new PreviewReadyTask(this));
    }

    @Override
    public void start() {
        // The frame callback starts 500 ms after entry; the whole detection ends 15500 ms after
        // entry, giving about 15 s of frames. A restart drops the timers of the previous start.
        handler.removeMessages(610);
        handler.removeMessages(600);
        handler.sendEmptyMessageDelayed(610, 500L);
        handler.sendEmptyMessageDelayed(600, 15500L);
    }

    @Override
    public void stop() {
        handler.removeMessages(620);
        // 610 is removed before detaching, so a pending attach cannot re-register the callback
        // after stop.
        handler.removeMessages(610);
        stopPreviewCallback();
        handler.removeMessages(600);

        // Unlike the earlier states, this releases the camera whether or not detection is still
        // running.
        CameraManager2.getInstance().release();
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 600:
                stopPreviewCallback();
                getDetectController().getMainHandler().post(new PreviewStartTask(this));
                break;
            case 620:
                frameEnabled = true;
                break;
            case 610:
                // The checker is reset before frames are enabled, on every start including one
                // triggered by message 420.
                livenessChecker.resetState();
                frameEnabled = true;
                // With no open camera nothing is attached, and only the 600 timer can end the
                // state.
                if (CameraManager2.getInstance().getCamera() != null) {
                    CameraManager2.getInstance().getCamera().setPreviewCallback(this);
                }
                break;
        }

        return true;
    }

    public final void initialize() {
        handler = new Handler(this);
        livenessChecker = new LivenessChecker(AppContextHolder.getInstance().context, this);
        // The first round checks the action chosen in DetectController.attachSurface; later rounds
        // take it from nextResult in onNextStage.
        livenessChecker.setExpectedResult(getDetectController().getLastResult());
        previewSize = CameraManager2.getInstance().getPreviewSize();
    }

    public final void stopPreviewCallback() {
        frameEnabled = false;
        if (CameraManager2.getInstance().getCamera() != null) {
            CameraManager2.getInstance().getCamera().setPreviewCallback(null);
        }
    }

    public final void disableFrames() {
        frameEnabled = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (frameEnabled) {
            livenessChecker.processFrame(data, previewSize);
        }
    }

    @Override
    public void onComplete(Bitmap keyFrame) {
        stopPreviewCallback();
        // On success the end timer is cancelled, so onDetectFinish does not follow the key frame.
        handler.removeMessages(600);
        getDetectController().getMainHandler().post(new PreviewBitmapTask(this, keyFrame));
    }
}
