package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the location manager for fixes from the providers the source allows, from the moment it is
 * made. Fixes and errors arrive on the main thread, after the constructor has returned.
 */
public abstract class LocationCallback implements Runnable {

    final LocationManager locationManager;
    final LocationSource locationSource;
    final Handler handler = new Handler(Looper.getMainLooper());
    final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!active) return;
            if (locationSource.oneShot) stopLocationUpdates();
            LocationCallback.this.onLocationChanged(location);
        }
    };
    /** True while updates are asked for. */
    public boolean active;

    public LocationCallback(Context context, LocationSource locationSource) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.locationSource = locationSource;
        if (locationSource.useGps) request(LocationManager.GPS_PROVIDER);
        if (locationSource.useNetwork) request(LocationManager.NETWORK_PROVIDER);
        // With no allowed provider enabled the error comes at once, otherwise when the time is up.
        handler.postDelayed(this, active ? locationSource.timeout : 0);
        active = true;
    }

    private void request(String provider) {
        if (locationManager.isProviderEnabled(provider)) {
            locationManager.requestLocationUpdates(provider, 0, 0, listener,
                    Looper.getMainLooper());
            active = true;
        }
    }

    /** The time is up, or no provider could be asked. */
    @Override
    public void run() {
        if (active) onLocationError();
    }

    public abstract void onLocationChanged(Location location);

    public abstract void onLocationError();

    public void stop() {
        stopLocationUpdates();
    }

    public void stopLocationUpdates() {
        handler.removeCallbacks(this);
        locationManager.removeUpdates(listener);
        active = false;
    }

}
