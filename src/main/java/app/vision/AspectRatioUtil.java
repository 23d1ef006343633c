package app.vision;

import android.graphics.Point;

public class AspectRatioUtil {
    /**
     * The frame scaled so that its shorter side is target, keeping its ratio.
     */
    public static Point computeScaledSize(int target, int width, int height) {
        // E.g. target 240 on a 480x640 frame gives 240x320; a square frame also takes this branch.
        if (width <= height) {
            return new Point(target, Math.round((float) height * target / width));
        }
        return new Point(Math.round((float) width * target / height), target);
    }
}
