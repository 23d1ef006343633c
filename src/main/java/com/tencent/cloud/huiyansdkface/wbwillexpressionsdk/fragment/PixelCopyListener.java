/*
 * Receives the result of a PixelCopy into bitmap. On success the filled bitmap is JPEG-encoded to
 * Base64 straight into mergedBitmapString. Otherwise ViewScreenshotTask draws view from its
 * drawing cache on bitmapExecutor and merges from there instead.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.PixelCopy;
import android.view.View;

import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;
import com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util.BitmapUtil;

@TargetApi(Build.VERSION_CODES.O)
public class PixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {

    public final FaceWillFragment fragment;
    public final Bitmap bitmap;
    public final View view;

    public PixelCopyListener(FaceWillFragment fragment, Bitmap bitmap, View view) {
        this.fragment = fragment;
        this.bitmap = bitmap;
        this.view = view;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // On success the copied bitmap is encoded directly.
        if (copyResult == PixelCopy.SUCCESS) { // copy成功
            WLogger.d("FaceWillFragment", "PixelCopy SUCCESS!");
            fragment.mergedBitmapString = BitmapUtil.bitmapToBase64(bitmap);
        } else { // 失败，采用 view draw 处理
            WLogger.w("FaceWillFragment", "PixelCopy FAILED!");
            WLogger.d("FaceWillFragment", "bitmapScreenshot");
            // screenshotInProgress is set before the task is submitted, so it is already true when
            // the background thread starts the fallback capture.
            fragment.screenshotInProgress = true;
            fragment.bitmapExecutor.submit(new ViewScreenshotTask(fragment, view));
        }
    }


}
