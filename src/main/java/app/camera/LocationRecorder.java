package app.camera;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.cytalin.camerasdk.ui.CameraUi;

import app.authui.LocationForwarder;

import util.Logger;

/**
 * Keeps the latest location fix for the pictures while it is enabled; LocationForwarder hands it
 * each fix, then tells the listener.
 */
public class LocationRecorder {
    private static final String TAG = "LocationRecorder";
    private final LocationManager locationManager;
    private final LocationForwarder forwarder = new LocationForwarder(this);
    /**
     * Starts as a no-op, so a listener need not be set.
     */
    public Listener listener = location -> { };
    private boolean enabled;
    private Location last;

    public LocationRecorder(Activity activity, CameraUi cameraUi) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setEnabled(boolean enable) {
        // A repeated value does nothing, so updates are registered at most once.
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        // A fix from before the toggle is never returned.
        last = null;
        try {
            if (enable) {
                // Network fixes at most every 1000 ms, with no minimum distance.
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, forwarder);
            } else {
                locationManager.removeUpdates(forwarder);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            // The enabled flag still changes. With no updates coming, getCurrentLocation stays
            // null.
            Logger.w(TAG, "no location: " + e);
        }
    }

    /** The latest fix, or null when disabled or none came yet. */
    public Location getCurrentLocation() {
        return enabled ? last : null;
    }

    public static void handleLocation(LocationRecorder owner, Location location) {
        // Stored even while disabled; getCurrentLocation hides it.
        owner.last = location;
    }

    /** Told of each fix after it is kept. */
    public interface Listener {
        void onLocation(Location location);
    }
}
