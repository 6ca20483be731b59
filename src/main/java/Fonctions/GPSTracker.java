package Fonctions;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

/**
 * Reads the device's last known position when it is built (GPS first, then the network). Nothing
 * waits for a new fix: Fonction_GPS reads the values right after the construction. Without a
 * known position, or without the location permission, both values stay 0.0.
 */
public class GPSTracker
{
    private static final String TAG = "GPSTracker";

    Context ctx;
    double latitude = 0.0, longitude = 0.0;

    public GPSTracker(Context context)
    {
        ctx = context;
        Location location = null;
        try
        {
            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null)
            {
                // Dernière position du GPS, sinon celle du réseau
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) { location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER); }
            }
        }
        catch (SecurityException e) { Log.d(TAG, "Permission de localisation refusée"); }
        catch (Exception e) { Log.d(TAG, "Position indisponible : " + e.getMessage()); }

        if (location != null)
        {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }
}
