/*
 * Keeps a camera refocusing in a loop. Each finished or failed autofocus schedules a background
 * task that waits two seconds and then asks for autofocus again, until stop is called. State
 * changes only in synchronized methods on the instance, so the camera callback, the pool thread
 * running the retry and the caller take turns. The focusing flag blocks a second autofocus while
 * one is pending, focusTask keeps at most one retry alive, and focusStopped ends the loop; no
 * method resets it.
 */
package app.telemetry;

import android.hardware.Camera;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.RejectedExecutionException;

/**
 * @desc 自动聚焦的工具类
 */
public class AutoFocusHelper implements Camera.AutoFocusCallback {
    /**
     * Focus modes that count as supporting autofocus: auto and macro, added in the static block at
     * the end of the class.
     */
    public static final Collection autoFocusModes;
    public final Camera camera;
    public final boolean autoFocusSupported;
    public boolean focusing;
    public boolean focusStopped;
    public AsyncTask focusTask;

    public AutoFocusHelper(Camera camera) {
        this.camera = camera;
        String focusMode = camera.getParameters().getFocusMode();
        // The mode is read only once, here. In any other mode, such as continuous video, every
        // request and stop leaves the camera alone.
        this.autoFocusSupported = autoFocusModes.contains(focusMode);
        this.requestAutoFocus();
    }

    public synchronized void requestAutoFocus() {
        if (!this.autoFocusSupported) {
            return;
        }
        //重试任务已经执行到这里,清除引用
        this.focusTask = null;
        if (!this.focusStopped && !this.focusing) {
            try {
                this.camera.autoFocus(this);
                // Set only after autoFocus returns. A throwing call leaves focusing false, so the
                // scheduled retry can try again.
                this.focusing = true;
            } catch (RuntimeException e) {
                e.printStackTrace();
                //对焦失败时稍后重试
                this.startTask();
            }
        }
    }

    public synchronized void stop() {
        this.focusStopped = true;
        if (this.autoFocusSupported) {
            this.cancelTask();
            try {
                this.camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

        }
    }

    //启动延迟重新对焦的任务,同一时间只有一个
    public final synchronized void startTask() {
        if (!this.focusStopped && this.focusTask == null) {//当前在执行任务，不可以同时执行
            AutoFocusHelper.FocusTask task = new AutoFocusHelper.FocusTask();
            try {
                //在线程池中执行
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                // Stored only after the submit succeeds. This method holds the lock, so the task's
                // later requestAutoFocus cannot clear the field before it is set.
                this.focusTask = task;//任务执行过程中，保证不重复启动
            } catch (RejectedExecutionException e) {
                e.printStackTrace();
            }
        }
    }

    public final synchronized void cancelTask() {
        if (this.focusTask != null) {
            if (this.focusTask.getStatus() != AsyncTask.Status.FINISHED) {
                this.focusTask.cancel(true);
            }

            this.focusTask = null;
        }
    }


    //系统通知对焦完成的回调
    @Override
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        this.focusing = false;
        this.startTask();
    }

    public final class FocusTask extends AsyncTask<Object, Object, Object> {
        public FocusTask() {
        }

        @Override
        public Object doInBackground(Object... objects) {
            try {
                // When stop cancels the task, the interrupt ends this sleep early. The call below
                // still runs, but it returns without focusing because focusStopped is set.
                Thread.sleep(2000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            AutoFocusHelper.this.requestAutoFocus();
            return null;
        }
    }


    //支持自动对焦的模式
    static {
        autoFocusModes = new ArrayList(2);
        autoFocusModes.add(Camera.Parameters.FOCUS_MODE_AUTO);
        autoFocusModes.add(Camera.Parameters.FOCUS_MODE_MACRO);
    }
}
