package n3;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

/**
 * Follows the device's rotation; getOrientationType gives the matching screen orientation, or
 * SCREEN_ORIENTATION_UNSPECIFIED until a landscape rotation was seen.
 */
public class OrientationHelper extends OrientationEventListener {
    public int orientationType = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

    public OrientationHelper(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // Device turned 45 to 135 degrees means reverse landscape; 225 to 315 means landscape.
        if (orientation > 45 && orientation <= 135) {
            orientationType = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        } else if (orientation > 225 && orientation <= 315) {
            orientationType = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
    }

    public int getOrientationType() {
        return orientationType;
    }
}
