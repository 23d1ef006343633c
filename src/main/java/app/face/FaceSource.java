/*
 * A contract for per-frame face checks that return a status code and an anchor point.
 */
package app.face;

import android.hardware.Camera;

public interface FaceSource {
    public  int checkFrame(byte[] data, Camera.Size size , int rotationInDegrees) ;

    public float[] getFaceAnchor();

}
