// Stand-in for the face-tracker vendor's native multi-face tracker (com.uls.multifacetrackerlib),
// which no registry serves. It reads the luminance plane of an NV21 frame: skin is bright (>= 160),
// eyes and mouth are dark (<= 60) inside the skin's box. findFacesAndAdd finds a face (the rotation
// tells which way is up) and tracks it; update finds it again in each frame or drops it. Points
// (x,y pairs, frame coordinates): 0-16 jaw from the face's left over the chin, 17-26 brows, 27-30
// nose, 31-35 mouth (left, top, right, bottom, centre), 36-41 and 42-47 the left and right eye
// (corner, top, top, corner, bottom, bottom).
package com.uls.multifacetrackerlib;

public class UlsMultiTracker {
    public enum ImageDataType { NV21 }

    private int faces;
    private int rotation;
    private float[] shape, gaze, confidence, translation, angles, pupils;
    private float scale, poseQuality;

    public synchronized void reset() {
        faces = 0;
    }

    public synchronized int findFacesAndAdd(byte[] data, int w, int h, int rotation, ImageDataType type) {
        if (locate(data, w, h, rotation)) {
            this.rotation = rotation;
            faces = 1;
        }
        return faces;
    }

    public synchronized int update(byte[] data, int w, int h, ImageDataType type) {
        if (faces > 0 && !locate(data, w, h, rotation)) {
            faces = 0;
        }
        return faces;
    }

    public synchronized float[] getShape(int i) { return faces > i ? shape : null; }
    public synchronized float[] getGaze(int i) { return faces > i ? gaze : null; }
    public synchronized float[] getConfidence(int i) { return faces > i ? confidence : null; }
    public synchronized float[] getTranslationInImage(int i) { return faces > i ? translation : null; }
    public synchronized float[] getRotationAngles(int i) { return faces > i ? angles : null; }
    public synchronized float[] getPupils(int i) { return faces > i ? pupils : null; }
    public synchronized float getScaleInImage(int i) { return faces > i ? scale : 0; }
    public synchronized float getPoseQuality(int i) { return faces > i ? poseQuality : 0; }
    public int getNumberOfPoints(int i) { return 48; }

    // Upright coordinates (u right, v down once the frame is turned by rotation) to frame x, y.
    private static int[] toFrame(int u, int v, int w, int h, int rotation) {
        switch ((rotation % 360 + 360) % 360) {
            case 90: return new int[]{v, h - 1 - u};
            case 180: return new int[]{w - 1 - u, h - 1 - v};
            case 270: return new int[]{w - 1 - v, u};
            default: return new int[]{u, v};
        }
    }

    private static int luma(byte[] data, int u, int v, int w, int h, int rotation) {
        switch ((rotation % 360 + 360) % 360) {
            case 90: return data[(h - 1 - u) * w + v] & 0xff;
            case 180: return data[(h - 1 - v) * w + w - 1 - u] & 0xff;
            case 270: return data[u * w + w - 1 - v] & 0xff;
            default: return data[v * w + u] & 0xff;
        }
    }

    private boolean locate(byte[] data, int w, int h, int rotation) {
        boolean turned = rotation % 180 != 0;
        int uw = turned ? h : w, vh = turned ? w : h;
        int l = uw, t = vh, r = -1, b = -1, skin = 0;
        for (int v = 0; v < vh; v++) {
            for (int u = 0; u < uw; u++) {
                if (luma(data, u, v, w, h, rotation) >= 160) {
                    skin++;
                    l = Math.min(l, u); r = Math.max(r, u); t = Math.min(t, v); b = Math.max(b, v);
                }
            }
        }
        if (skin < uw * vh / 50) {
            return false;
        }
        // Dark rows inside the box, split at the widest run of rows without dark pixels.
        boolean[] darkRow = new boolean[b - t + 1];
        for (int v = t; v <= b; v++) {
            for (int u = l; u <= r && !darkRow[v - t]; u++) {
                darkRow[v - t] = luma(data, u, v, w, h, rotation) <= 60;
            }
        }
        int[] rows = split(darkRow);
        if (rows == null) {
            return false;
        }
        int[] eyesBox = box(data, w, h, rotation, l, r, t + rows[0], t + rows[1]);
        int[] mouth = box(data, w, h, rotation, l, r, t + rows[2], t + rows[3]);
        boolean[] darkCol = new boolean[eyesBox[1] - eyesBox[0] + 1];
        for (int u = eyesBox[0]; u <= eyesBox[1]; u++) {
            for (int v = eyesBox[2]; v <= eyesBox[3] && !darkCol[u - eyesBox[0]]; v++) {
                darkCol[u - eyesBox[0]] = luma(data, u, v, w, h, rotation) <= 60;
            }
        }
        int[] cols = split(darkCol);
        if (cols == null) {
            return false;
        }
        int[] le = box(data, w, h, rotation, eyesBox[0] + cols[0], eyesBox[0] + cols[1], eyesBox[2], eyesBox[3]);
        int[] re = box(data, w, h, rotation, eyesBox[0] + cols[2], eyesBox[0] + cols[3], eyesBox[2], eyesBox[3]);
        build(l, t, r, b, le, re, mouth, w, h, rotation, skin);
        return true;
    }

    // First and last index of the two true runs either side of the widest false gap.
    private static int[] split(boolean[] marks) {
        int first = -1, last = -1, gapStart = -1, gapLen = 0;
        for (int i = 0; i < marks.length; i++) {
            if (!marks[i]) continue;
            if (first < 0) first = i;
            else if (i - last - 1 > gapLen) { gapLen = i - last - 1; gapStart = last; }
            last = i;
        }
        if (gapLen < 2) {
            return null;
        }
        return new int[]{first, gapStart, gapStart + gapLen + 1, last};
    }

    // Box {left, right, top, bottom} of the dark pixels in the given upright range.
    private static int[] box(byte[] data, int w, int h, int rotation, int l, int r, int t, int b) {
        int[] box = {r, l, b, t};
        for (int v = t; v <= b; v++) {
            for (int u = l; u <= r; u++) {
                if (luma(data, u, v, w, h, rotation) <= 60) {
                    box[0] = Math.min(box[0], u); box[1] = Math.max(box[1], u);
                    box[2] = Math.min(box[2], v); box[3] = Math.max(box[3], v);
                }
            }
        }
        return box;
    }

    private void build(int l, int t, int r, int b, int[] le, int[] re, int[] m, int w, int h, int rotation, int skin) {
        float cx = (l + r) / 2f, cy = (t + b) / 2f, fw = r - l, fh = b - t;
        float[] up = new float[96];
        for (int i = 0; i <= 16; i++) {
            double a = Math.PI - i * Math.PI / 16;
            set(up, i, cx + fw / 2 * (float) Math.cos(a), cy + fh / 2 * (float) Math.sin(a));
        }
        for (int i = 0; i < 5; i++) {
            set(up, 17 + i, le[0] + (le[1] - le[0]) * i / 4f, le[2] - 0.08f * fh);
            set(up, 22 + i, re[0] + (re[1] - re[0]) * i / 4f, re[2] - 0.08f * fh);
        }
        float eyeX = (le[0] + re[1]) / 2f, eyeY = (le[2] + le[3] + re[2] + re[3]) / 4f;
        float mouthX = (m[0] + m[1]) / 2f, mouthY = (m[2] + m[3]) / 2f;
        for (int i = 0; i < 4; i++) {
            set(up, 27 + i, eyeX + (mouthX - eyeX) * i / 6f, eyeY + (mouthY - eyeY) * i / 6f);
        }
        set(up, 31, m[0], mouthY); set(up, 32, mouthX, m[2]); set(up, 33, m[1], mouthY);
        set(up, 34, mouthX, m[3]); set(up, 35, mouthX, mouthY);
        eye(up, 36, le);
        eye(up, 42, re);
        shape = new float[96];
        for (int i = 0; i < 48; i++) {
            float[] p = frame(up[2 * i], up[2 * i + 1], w, h, rotation);
            shape[2 * i] = p[0];
            shape[2 * i + 1] = p[1];
        }
        // Pose from where the eyes and mouth sit in the face box: a still frontal face has them
        // centred across and their middle at 55% of the height.
        float featX = (eyeX + mouthX) / 2, featY = (eyeY + mouthY) / 2;
        float yaw = (float) Math.asin(clamp((featX - cx) / (fw / 2)));
        float pitch = (float) Math.asin(clamp((featY - (t + 0.55f * fh)) / (fh / 2)));
        float tilt = (float) Math.atan2((re[2] + re[3] - le[2] - le[3]) / 2f, (re[0] + re[1] - le[0] - le[1]) / 2f);
        angles = new float[]{yaw, pitch, (float) (Math.PI / 2) + tilt};
        gaze = new float[]{(float) Math.sin(yaw), (float) Math.sin(pitch)};
        translation = frame(cx, cy, w, h, rotation);
        scale = fw;
        float[] lp = frame((le[0] + le[1]) / 2f, (le[2] + le[3]) / 2f, w, h, rotation);
        float[] rp = frame((re[0] + re[1]) / 2f, (re[2] + re[3]) / 2f, w, h, rotation);
        pupils = new float[]{lp[0], lp[1], rp[0], rp[1]};
        poseQuality = 1 - Math.max(Math.abs(yaw), Math.abs(pitch)) / (float) (Math.PI / 2);
        confidence = new float[48];
        java.util.Arrays.fill(confidence, Math.min(1f, skin / (float) (Math.PI / 4 * (fw + 1) * (fh + 1))));
    }

    private static void eye(float[] up, int first, int[] e) {
        float mid = (e[2] + e[3]) / 2f, third = (e[1] - e[0]) / 3f;
        set(up, first, e[0], mid); set(up, first + 1, e[0] + third, e[2]); set(up, first + 2, e[0] + 2 * third, e[2]);
        set(up, first + 3, e[1], mid); set(up, first + 4, e[0] + 2 * third, e[3]); set(up, first + 5, e[0] + third, e[3]);
    }

    private static void set(float[] s, int i, float u, float v) {
        s[2 * i] = u;
        s[2 * i + 1] = v;
    }

    private static float[] frame(float u, float v, int w, int h, int rotation) {
        int[] p = toFrame(Math.round(u), Math.round(v), w, h, rotation);
        return new float[]{p[0], p[1]};
    }

    private static float clamp(float x) {
        return Math.max(-1, Math.min(1, x));
    }
}
