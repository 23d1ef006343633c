/*
 * Converts one raw camera preview frame into the background image for the merged screenshot. The
 * frame is rotated, JPEG-encoded and decoded to a Bitmap. It is then scaled to the preview picture
 * size and stored as backgroundBitmap before mergeBitmaps is called.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.tencent.cloud.huiyansdkface.facelight.common.RotateSetting;
import com.tencent.cloud.huiyansdkface.normal.tools.WLogger;

public class PreviewBitmapTask implements Runnable {

    public final FaceWillFragment fragment;
    public final byte[] imageData;

    public PreviewBitmapTask(FaceWillFragment fragment, byte[] data) {
        this.fragment = fragment;
        this.imageData = data;
    }

    @Override
    public void run() {
        WLogger.d("FaceWillFragment", "getPreviewPic");
        byte[] jpgData = RotateSetting.rawCamDataToJpg(RotateSetting.getRotate(), imageData,
                fragment.camWidth, fragment.camHeight, false);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpgData, 0, jpgData.length);
        // If decoding fails, backgroundBitmap keeps its old value but mergeBitmaps still runs.
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            // Portrait frames are stretched on each axis separately to exactly previewPicWidth by
            // previewPicHeight; e.g. 480x640 into 240x320 scales by 0.5 both ways.
            if (width < height) {
                matrix.postScale((float) fragment.previewPicWidth / width, (float) fragment.previewPicHeight / height);
            } else {
                // 横向画面：按高度等比缩放并水平镜像
                float scale = (float) fragment.previewPicHeight / height;
                matrix.setScale(-1.0f, 1.0f);
                matrix.postScale(scale, scale);
            }
            fragment.backgroundBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        fragment.mergeBitmaps();
    }
}
