package app.authui;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

/**
 * Forwards each fix first to LocationHost.handleLocation and then to the owner's listener; the
 * other provider callbacks do nothing.
 */
public class LocationForwarder implements LocationListener {

    public final LocationHost owner;

    public LocationForwarder(LocationHost owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationChanged(Location loc) {
        loc.getAccuracy();
        LocationHost.handleLocation(owner, loc);
        owner.listener.onLocation(loc);
    }

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}
}
