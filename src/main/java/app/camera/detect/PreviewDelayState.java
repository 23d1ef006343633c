/*
 * Hand-over state between starting the preview and feeding frames. start queues message 500 with
 * no delay, so the move to PreviewingState happens on a later pass of the handler's looper, not
 * inside start. stop drops a pending 500, so a stopped state cannot still switch, and releases the
 * camera only once detection has ended.
 */
package app.camera.detect;

import android.os.Handler;
import android.os.Message;

import app.telemetry.CameraManager2;
import mvp.BasePresenter;

public class PreviewDelayState extends BaseDetectState implements Handler.Callback {


    public Handler handler;

    public PreviewDelayState(BasePresenter presenter) {
        super(presenter);
        createHandler();
    }

    private void createHandler() {
        // The handler uses the looper of the thread that constructs this state.
        handler = new Handler(this);
    }

    @Override
    public void start() {
        handler.sendEmptyMessageDelayed(500, 0L);
    }

    @Override
    public void stop() {
        handler.removeMessages(500);

        if (!getDetectController().isDetecting()) {
            CameraManager2.getInstance().release();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 500:
                getDetectController().transitionTo(new PreviewingState(this));
                break;
        }
        return true;
    }
}
