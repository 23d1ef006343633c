package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.FaceWillVideoRecorder;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.volume.EncodeTaskCallback;

import java.util.concurrent.Callable;

/**
 * 有返回结果值的异步任务（Task）
 */
public class CallableResultTask implements Runnable {

    public final Callable task;
    public final AsyncExecutor.ResultCallback callback;

    public CallableResultTask(Callable task, AsyncExecutor.ResultCallback callback) {
        this.task = task;
        this.callback = callback;
    }

    @Override
    public void run() {
        Object result = null;
        try {
            // call() failing leaves result null, which the main-thread block reports as a failure.
            result = task.call();

        } catch (Exception e) {
            e.printStackTrace();
        }
        final Object finalResult = result;
        // 抛到主线程里面去
        AsyncExecutor.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    try {
                        // The callback is cast to EncodeTaskCallback, so any other ResultCallback
                        // implementation throws here and is swallowed by the catch below.
                        EncodeTaskCallback holder = (EncodeTaskCallback) callback;
                        if (Boolean.TRUE.equals(finalResult)) {
                            // Success notifies the listener first, then finishes the recorder with
                            // true; failure never calls finishRecord.
                            holder.listener.onRecordSuccess();
                            FaceWillVideoRecorder.finishRecord(holder.recorder, true);
                        } else {
                            holder.listener.onRecordFailed();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
