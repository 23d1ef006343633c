// Stand-in for the face-tracker vendor's native SDK (com.uls.facetrack), which no registry serves:
// the shared tracker and the per-face results the callers read. activate only makes the tracker.
package com.uls.facetrack;

import android.content.Context;

import com.uls.multifacetrackerlib.UlsMultiTracker;

public class UlsGlassesTryOn {
    public static UlsMultiTracker mUlsMultiTracker;
    public static volatile boolean mbFaceDetectionThreadRunning;
    public static long mTimeDoFaceDet;
    public static int mTimingCounter;
    public static long mTimeStartFrame;
    public static long mTimingMS;
    public static int mAliveFace;
    public static float[][] mShape = new float[1][];
    public static float[][] mConfidence = new float[1][];
    public static float[][] mPose = new float[1][];
    public static float[][] mGaze = new float[1][];
    public static float[][] mPupils = new float[1][];
    public static float[] mPoseQuality = new float[1];

    public static synchronized void activate(Context context) {
        if (mUlsMultiTracker == null) {
            mUlsMultiTracker = new UlsMultiTracker();
        }
    }

    /** Drops the tracked faces and the timing state. */
    public static void init() {
        mUlsMultiTracker.reset();
        mAliveFace = 0;
        mTimeDoFaceDet = 0;
        mTimingCounter = 0;
        mTimingMS = 0;
    }
}
