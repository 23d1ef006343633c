// Stand-in for the face-tracker vendor's native liveness analysis (com.uls.facetrack), which no
// registry serves. It names the action a face shows in one frame:
// -1 no face, 0 still frontal face, 1 eyes closed, 2 mouth open, 3 nod (pitch), 5 head shake (yaw),
// 8 head tilt (roll); angles in degrees, beyond 15 counts.
package com.uls.facetrack;

public class UlsFunction {
    public static long clock;
    public static int framesWithoutFace;

    public static void refreshClock() {
        clock = System.currentTimeMillis();
    }

    public static void countFrames() {
        framesWithoutFace++;
    }

    public static int doLivenessAnalysis(int numPts, float[] shape, float pitch, float roll, float yaw, int aliveFaces) {
        if (aliveFaces <= 0 || shape == null || numPts < 48) {
            return -1;
        }
        if (dist(shape, 32, 34) > 0.5f * dist(shape, 31, 33)) {
            return 2;
        }
        if (eyeOpening(shape, 36) < 0.2f && eyeOpening(shape, 42) < 0.2f) {
            return 1;
        }
        if (Math.abs(yaw) > 15) {
            return 5;
        }
        if (Math.abs(pitch) > 15) {
            return 3;
        }
        if (Math.abs(roll) > 15) {
            return 8;
        }
        return 0;
    }

    static float eyeOpening(float[] s, int first) {
        return (dist(s, first + 1, first + 5) + dist(s, first + 2, first + 4)) / 2 / dist(s, first, first + 3);
    }

    static float dist(float[] s, int a, int b) {
        return (float) Math.hypot(s[2 * a] - s[2 * b], s[2 * a + 1] - s[2 * b + 1]);
    }
}
