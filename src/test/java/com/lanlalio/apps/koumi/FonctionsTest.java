/*
 * Robolectric tests of three things: the server request helper's error answers, the parameter
 * store's first values and updates, and how MainActivity asks for permissions and makes its
 * folders. poster wraps Fonction_Recherche_Serveur.FC_Recherche with one fixed field. The tests
 * then either poll its one-slot result with Appareil.attendre or read it after idling the main
 * looper. SERVEUR is rewritten in the parameter store, and Fonction_Constants is built again after
 * each change so that Get_Url uses the new address. The first and last tests call
 * Appareil.preparer before anything else.
 */
package com.lanlalio.apps.koumi;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Arrays;

import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_Permissions;
import Fonctions.Fonction_Recherche_Serveur;
import stubs.Appareil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The error paths, the parameter store and the permissions the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class FonctionsTest {

    /** Posts one request; the answer (copied: the app reuses one array) lands in [0]. */
    private static String[][] poster(Context ctx, String url, boolean alert) {
        // The one-slot array lets the lambda, which may only capture effectively final locals,
        // hand the answer out; r[0] stays null until the callback runs, and that null is what
        // callers wait on or assert.
        String[][] r = {null};
        Fonction_Recherche_Serveur.FC_Recherche(ctx, url, new String[]{"Id_Compte"}, new String[]{"1"}, alert, false, rep -> r[0] = rep.clone());
        return r;
    }

    @Test
    public void un_serveur_en_erreur_donne_O_et_le_message() throws Exception {
        // preparer returns the stub server's address, which is put back into SERVEUR for the
        // second request.
        String url = Appareil.preparer();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        Fonction_BD_Params params = new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION);

        // Port 1 on the loopback address refuses the connection, so this first request stands for
        // an unreachable server.
        params.update_PARAM("SERVEUR", "http://127.0.0.1:1", act); // nothing listens
        new Fonction_Constants(act);
        String[][] r = poster(act, Fonction_Constants.Get_Url("set_sup_glob_params.php"), false);
        // The answer comes from a network callback, so the test polls for up to 20000 ms instead
        // of checking at once.
        assertTrue(Appareil.attendre(() -> r[0] != null, 20000));
        assertArrayEquals(new String[]{"O", "Serveur introuvable!"}, r[0]);

        params.update_PARAM("SERVEUR", url, act);
        new Fonction_Constants(act);
        String[][] r2 = poster(act, Fonction_Constants.Get_Url("inconnu.php"), false); // 404
        assertTrue(Appareil.attendre(() -> r2[0] != null, 20000));
        // A server that answers, but with an error status, gives a different message from one that
        // cannot be reached.
        assertArrayEquals(new String[]{"O", "Le serveur ne repond pas!"}, r2[0]);
        // one request queue serves every call: its four network threads do not pile up
        assertEquals(4, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count());
    }

    @Test
    public void sans_reseau_l_alerte_puis_CONNEXION_ou_rien_sans_alerte() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // With no active network the helper does not send the request but shows the connection
        // alert.
        shadowOf((ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        String[][] r = poster(act, "http://127.0.0.1:1/Dir_Android/test.php", true);
        // Idling the main looper lets the dialog be built and shown before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog alerte = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Connexion internet", shadowOf(alerte).getTitle().toString());
        // While the alert is open no answer has been given yet.
        assertNull(r[0]);
        // Pressing the positive button is what delivers the "CONNEXION" answer.
        alerte.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{"O", "CONNEXION"}, r[0]);

        String[][] r2 = poster(act, "http://127.0.0.1:1/Dir_Android/test.php", false);
        shadowOf(Looper.getMainLooper()).idle();
        // Without the alert flag, no answer comes when there is no network.
        assertNull(r2[0]);
        // The latest dialog is still the first one, which shows that no second alert was opened.
        assertSame(alerte, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void parametres_valeurs_initiales_cle_absente_et_null() {
        Context app = RuntimeEnvironment.getApplication();
        Fonction_BD_Params params = new Fonction_BD_Params(app, "", null, Fonction_Constants.BD_VERSION);
        // A freshly opened store already holds its seeded values; ID_COMPTE starts empty.
        assertEquals("1", params.Get_Parametre("TYPE_LICENCE"));
        assertEquals("http://app.example", params.Get_Parametre("SERVEUR"));
        assertEquals("", params.Get_Parametre("ID_COMPTE"));

        params.update_PARAM("CLE_ABSENTE", "x", app); // update only: no row is added
        // A key with no row reads back as an empty string, not null.
        assertEquals("", params.Get_Parametre("CLE_ABSENTE"));
        params.update_PARAM("DEVISE", null, app);
        // A null value is read back as the text "null".
        assertEquals("null", params.Get_Parametre("DEVISE"));
    }

    /** Job 11: MainActivity hands its permission result on (folders made); missing permissions are asked for. */
    @Test
    public void permissions_et_dossiers_de_l_application() throws Exception {
        Appareil.preparer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(main).getLastRequestedPermission()); // all granted: nothing asked

        String[] dossiers = {".Params", "Fichiers", ".Temp"};
        // Emptying the folders first proves that the permission answer makes them again.
        for (String d : dossiers) vider(new File("/mnt/sdcard/Koumi/" + d));
        main.onRequestPermissionsResult(5, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        for (String d : dossiers) assertTrue(d, new File("/mnt/sdcard/Koumi/" + d).isDirectory());

        // With CAMERA denied, starting a new MainActivity sends a permission request that includes
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        MainActivity main2 = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest demande = shadowOf(main2).getLastRequestedPermission();
        assertTrue(Arrays.asList(demande.requestedPermissions).contains(Manifest.permission.CAMERA));
        // the user grants them all: the answer to that request makes the folders
        for (String d : dossiers) vider(new File("/mnt/sdcard/Koumi/" + d));
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so this answers every
        // requested permission as granted.
        main2.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions, new int[demande.requestedPermissions.length]);
        for (String d : dossiers) assertTrue(d, new File("/mnt/sdcard/Koumi/" + d).isDirectory());

        // SEND_SMS refused once (a rationale is due): it is asked for again
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        // A due rationale makes SEND_SMS_PERMISSION ask for that one permission alone.
        shadowOf(main2.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS, true);
        new Fonction_Permissions(main2, main2).SEND_SMS_PERMISSION();
        assertArrayEquals(new String[]{Manifest.permission.SEND_SMS}, shadowOf(main2).getLastRequestedPermission().requestedPermissions);
    }

    /**
     * Deletes recursively, children first; listFiles is null for a plain or missing file, so only
     * f itself is deleted.
     */
    static void vider(File f) {
        File[] contenu = f.listFiles();
        if (contenu != null) for (File c : contenu) vider(c);
        f.delete();
    }
}
