package c5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;

/**
 * The camera settings: the app-wide ones (which camera, the timer) in the default preferences,
 * the others (flash, exposure) in a store of the camera in use.
 */
public class PreferenceStore {
    private static final List<String> DEFAULT_KEYS = Arrays.asList(
            "pref_camera_id_key", "pref_camera_timer_key", "pref_camera_timer_sound_key");
    private static PreferenceStore current;

    private final SharedPreferences defaultPreferences;
    private SharedPreferences cameraPreferences;

    public PreferenceStore(Activity activity) {
        defaultPreferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        // Each new store replaces the static current that getSharedPreferences reads.
        current = this;
    }

    public SharedPreferences getDefaultPreferences() {
        return defaultPreferences;
    }

    /** The store of the camera set by setCameraId. */
    public SharedPreferences getCameraPreferences() {
        return cameraPreferences;
    }

    public void setCameraId(Activity activity, int cameraId) {
        // One file per camera, e.g. camera 1 uses the package name followed by _preferences_1.
        cameraPreferences = activity.getSharedPreferences(
                activity.getPackageName() + "_preferences_" + cameraId, Context.MODE_PRIVATE);
    }

    /** The store of the latest PreferenceStore that holds key. */
    public static SharedPreferences getSharedPreferences(String key) {
        // Throws before any PreferenceStore exists; a camera key gives null until setCameraId has
        // run.
        return DEFAULT_KEYS.contains(key) ? current.defaultPreferences : current.cameraPreferences;
    }
}
