/*
 * Static bitmap helpers: a dp-to-pixel conversion, and a JPEG-then-Base64 encoder whose output
 * PixelCopyListener stores as mergedBitmapString.
 */
package com.tencent.cloud.huiyansdkface.wbwillexpressionsdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片处理工具类
 */
public class BitmapUtil {

    /**
     * dp转px像素
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel; 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static String bitmapToBase64(Bitmap bitmap) {
        // A null or recycled bitmap returns null, and so does any exception during compression, so
        // callers must handle a null string.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            baos.flush();
            baos.close();
            // The JPEG is written at quality 80, and NO_WRAP yields a single line with no newline
            // characters.
            result = Base64.encodeToString(baos.toByteArray(),Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
