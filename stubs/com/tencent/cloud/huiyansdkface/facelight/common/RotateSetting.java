// Stand-in for the vendor face SDK's camera rotation helper: rotation 0, NV21 frame to JPEG.
package com.tencent.cloud.huiyansdkface.facelight.common;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

public class RotateSetting {
    public static int rotate;

    public static int getRotate() { return rotate; }

    public static byte[] rawCamDataToJpg(int rotate, byte[] nv21, int w, int h, boolean mirror) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, w, h, null).compressToJpeg(new Rect(0, 0, w, h), 90, out);
        return out.toByteArray();
    }
}
