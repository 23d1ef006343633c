// Stand-in for androidx.camera.core.resolutionselector.ResolutionStrategy (CameraX, not served here): the frame size asked for.
package androidx.camera.core.resolutionselector;

import android.util.Size;

public final class ResolutionStrategy {
    public static final int FALLBACK_RULE_CLOSEST_HIGHER_THEN_LOWER = 1;

    public final Size boundSize;

    /**
     * The fallback rule is ignored.
     */
    public ResolutionStrategy(Size boundSize, int fallbackRule) {
        this.boundSize = boundSize;
    }
}
