// Stand-in for the Android device's part of the host (not part of the app): under Robolectric, it gives the app
// its storage (/mnt/sdcard), the permissions a user granted, a GPS fix, and the settings a signed-in device holds
// (SERVEUR pointed at the stub server, ID_COMPTE of an account the stub knows; sign-in is not part of this code).
package stubs;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;

import static org.robolectric.Shadows.shadowOf;

public final class Appareil {

    /** The account the stub server knows (stubs/src/main/resources/stubs/reference.txt). */
    public static final String ID_COMPTE = "1";

    /** Prepares the device and the stub server; returns the server's base URL. */
    public static String preparer() throws Exception {
        new File("/mnt/sdcard").mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.INTERNET,
                Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        String url = Serveur.demarrer();
        Fonction_BD_Params params = new Fonction_BD_Params(app, "", null, Fonction_Constants.BD_VERSION);
        params.update_PARAM("SERVEUR", url, app);
        params.update_PARAM("ID_COMPTE", ID_COMPTE, app);
        return url;
    }

    /** The device's GPS fix. */
    public static void position(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(location);
    }

    /** Runs the main thread's queue until the condition holds (network replies arrive on other threads). */
    public static boolean attendre(BooleanSupplier condition, long millis) throws InterruptedException {
        long fin = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() > fin) return false;
            Thread.sleep(25);
        }
    }
}
