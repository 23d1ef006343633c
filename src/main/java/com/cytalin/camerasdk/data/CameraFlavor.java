package com.cytalin.camerasdk.data;

/**
 * A camera setting changed by the user.
 */
public final class CameraFlavor {
    /**
     * Told after a camera setting's stored value has changed.
     */
    public interface Listener {
        void onSharedPreferenceChanged();
    }
}
