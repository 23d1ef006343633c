package app.camera;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.cytalin.camerasdk.ui.CameraUi;

import q5.Logger;

/**
 * Keeps the latest location fix for the pictures while it is enabled.
 */
public class LocationRecorder implements LocationListener {
    private static final String TAG = "LocationRecorder";
    private final LocationManager locationManager;
    private boolean enabled;
    private Location last;

    public LocationRecorder(Activity activity, CameraUi cameraUi) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setEnabled(boolean enable) {
        if (enable == enabled) {
            return;
        }
        enabled = enable;
        last = null;
        try {
            if (enable) {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
            } else {
                locationManager.removeUpdates(this);
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Logger.w(TAG, "no location: " + e);
        }
    }

    /** The latest fix, or null when disabled or none came yet. */
    public Location getCurrentLocation() {
        return enabled ? last : null;
    }

    @Override
    public void onLocationChanged(Location location) {
        last = location;
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
