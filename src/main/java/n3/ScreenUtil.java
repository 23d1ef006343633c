package n3;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

public class ScreenUtil {

    public static boolean isPortrait(Context context) {
        // Anything not landscape, undefined included, counts as portrait.
        return context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Long side over short side of the screen, e.g. 1.6 for 1920x1200.
     */
    public static double getScreenRatio(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        // A zero short side gives 1 instead of dividing by zero.
        return shortSide == 0 ? 1 : (double) longSide / shortSide;
    }
}
