/*
 * Pairs a face rectangle, which starts empty, with a score; toString prints both on two lines.
 */
package app.face2;

import android.graphics.Rect;

public class FaceResult {
    public Rect faceRect;
    public double score;

    public FaceResult() {
        this.faceRect = new Rect();
    }

    @Override
    public String toString() {
        return this.faceRect.toString() + "\nScore: " + this.score;
    }
}
