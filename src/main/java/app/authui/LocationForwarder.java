package app.authui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import app.camera.LocationRecorder;

/**
 * Forwards each fix first to LocationRecorder.handleLocation and then to the owner's listener; the
 * other provider callbacks do nothing.
 */
public class LocationForwarder implements LocationListener {

    public final LocationRecorder owner;

    public LocationForwarder(LocationRecorder owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location loc) {
        LocationRecorder.handleLocation(owner, loc);
        owner.listener.onLocation(loc);
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
