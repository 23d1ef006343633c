/*
 * Fallback capture run on bitmapExecutor when PixelCopy fails. It copies view's drawing cache into
 * previewBitmap, with the cache enabled only for the copy, then calls mergeBitmaps.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.graphics.Bitmap;
import android.view.View;

public class ViewScreenshotTask implements Runnable {

    public final FaceWillFragment fragment;
    public final View view;

    public ViewScreenshotTask(FaceWillFragment fragment, View view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        view.setDrawingCacheEnabled(true);
        Bitmap viewBitmap = view.getDrawingCache();
        // The cache is copied before caching is turned off, since turning it off can discard the
        // cache bitmap.
        fragment.previewBitmap = Bitmap.createBitmap(viewBitmap);
        view.setDrawingCacheEnabled(false);
        fragment.mergeBitmaps();
    }
}
