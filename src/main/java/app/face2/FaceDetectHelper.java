/*
 * Runs Android's FaceDetector on a bitmap for at most one face. It converts each face found into a
 * FaceResult whose rectangle is built from the eye midpoint and the eye distance.
 */
package app.face2;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.media.FaceDetector;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

public abstract class FaceDetectHelper {
    public static final String LOG_TAG = "b";

    public static List detectFaces(Bitmap bitmap) {
        List faces = new ArrayList<>();
        // The array size and the detector's max-faces argument are both 1, so n is 0 or 1;
        // FaceDetector expects an RGB_565 bitmap.
        FaceDetector.Face[] faceArray = new FaceDetector.Face[1];
        Logger.info(LOG_TAG, "Android detector detecting face on image(" + bitmap.getWidth() + "x" + bitmap.getHeight() + "), max faces: 1");
        FaceDetector faceDetector = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1);
        Logger.info(LOG_TAG, "Android detector created... ");
        int n = faceDetector.findFaces(bitmap, faceArray);
        Logger.info(LOG_TAG, "Android detector find " + n + " faces...");
        int i = 0;
        while (i < n) {
            FaceDetector.Face face = faceArray[i];
            PointF midPoint = new PointF();
            face.getMidPoint(midPoint);
            float eyesDistance = face.eyesDistance();
            FaceResult faceResult = new FaceResult();
            // A square 2.5 eye distances wide, shifted down by half an eye distance, truncated to
            // int; for a midpoint of (100,200) and an eye distance of 40 it gives left 50, top
            // 170, right 150, bottom 270.
            faceResult.faceRect = new Rect((int) (midPoint.x - 1.25f * eyesDistance), (int) (midPoint.y - 1.25f * eyesDistance + 0.5 * eyesDistance), (int) (midPoint.x + 1.25f * eyesDistance), (int) (midPoint.y + 1.25f * eyesDistance + 0.5 * eyesDistance));
            // Confidence is only logged, along with whether it exceeds 0.4; score stays 0 and no
            // face is filtered out.
            Logger.debug(LOG_TAG, "Face " + i + ": Rect(" + faceResult.faceRect.left + ", " + faceResult.faceRect.top + " - " + faceResult.faceRect.width() + ", " + faceResult.faceRect.height() + ") " + face.confidence() + "(" + (face.confidence() > 0.4f) + ")");
            faces.add(faceResult);
            ++i;
        }
        return faces;
    }
}
