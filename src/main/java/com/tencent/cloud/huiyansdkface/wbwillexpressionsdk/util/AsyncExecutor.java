/*
 * Static shared threading state. A Handler on the main looper lets CallableResultTask post results
 * back to the UI thread, and a single-thread pool runs video recording work one task at a time in
 * submission order.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.common.WbThreadFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 声音相关的时候，单线程执行视频
 */
public class AsyncExecutor {

    public static final String tag = "com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.e.b";
    /**
     * 主线程消息处理handler
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * 线程池
     */
    public static ExecutorService executor =
            Executors.newFixedThreadPool(1, new WbThreadFactory("wbcfWillVideoRecord"));


    /**
     * 有结果返回值的回调监听器
     */
    public interface ResultCallback<T> {
    }


}
