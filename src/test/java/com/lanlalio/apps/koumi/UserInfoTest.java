/*
 * Runs the profile screen end to end under Robolectric. The test opens User_Info from
 * MainActivity's menu, fills the person panel, takes a GPS position and picks a gallery logo. It
 * then saves and checks PARAMETRES, the local logo file and the copy in the server's folder.
 * Finally it reopens the screen and saves it as an organisation. Appareil.preparer must run first:
 * it sets up storage, permissions, SERVEUR and ID_COMPTE before MainActivity starts.
 */
package com.lanlalio.apps.koumi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import stubs.Appareil;
import stubs.Serveur;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserInfoTest {

    /** Job 9: profile as a person (GPS address, gallery logo), saved on the server, in PARAMETRES, logo by FTP; then as an organisation. */
    @Test
    public void profilEnregistreAvecPositionEtLogo() throws Exception {
        Appareil.preparer();
        File temp = new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg"), logo = new File("/mnt/sdcard/Koumi/.Params/logo.jpeg");
        File distant = new File(Serveur.dossier(), "Dir_Logo/logo_1.jpeg");
        // The three files are removed first, so the later existence and length checks only reflect
        // what this run wrote.
        temp.delete(); logo.delete(); distant.delete();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile item starts User_Info and finishes MainActivity; Robolectric only records
        // that intent, so the test builds User_Info from it.
        shadowOf(main).clickMenuItem(R.id.action_profil);
        Intent vers = shadowOf(main).getNextStartedActivity();
        assertEquals(User_Info.class.getName(), vers.getComponent().getClassName());
        User_Info ui = Robolectric.buildActivity(User_Info.class, vers).setup().get();

        // person / organisation: the panels swap
        Spinner type = ui.findViewById(R.id.spinner_Type_Utilisateur);
        // idle(0) runs the queued spinner callback, so the panels are swapped before their
        // visibility is read: selection 1 shows the S panel and 0 the P panel.
        type.setSelection(1); idle(0);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_User_Info_S).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.ll_User_Info_P).getVisibility());
        type.setSelection(0); idle(0);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.ll_User_Info_P).getVisibility());
        assertEquals(View.GONE, ui.findViewById(R.id.ll_User_Info_S).getVisibility());
        texte(ui, R.id.editText_User_Nom_P, "Ouédraogo");
        texte(ui, R.id.editText_User_Prenoms_P, "Awa");
        texte(ui, R.id.editText_User_Adresse_P, "Secteur 15, Ouaga");

        // GPS button with a fix
        Appareil.position(11.1771, -4.2979);
        // Appareil.position has put the fix into the shadow LocationManager; idle(2100) then moves
        // the main clock on 2.1 s, so anything the button posts with a delay up to that has run.
        ui.findViewById(R.id.image_btn_Adresse_Pos_User_P).performClick();
        idle(2100);
        assertEquals("11.1771", ((EditText) ui.findViewById(R.id.editText_Adresse_Lat_User_P)).getText().toString());
        assertEquals("-4.2979", ((EditText) ui.findViewById(R.id.editText_Adresse_Long_User_P)).getText().toString());

        // logo from the gallery
        File image = File.createTempFile("galerie", ".jpg");
        // An 800x600 JPEG gives the gallery path a real image file to read.
        Bitmap bmp = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(image)) { bmp.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        // first a picture that a cloud provider keeps: no file path, the logo stays as it was
        ui.findViewById(R.id.image_User_P).performClick();
        // Item 1 is "Galerie" in the chooser's options, which starts the pick with request 2.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Galerie
        Intent galerie = shadowOf(ui).getNextStartedActivityForResult().intent;
        Uri nuage = Uri.parse("content://nuage.test/images/3");
        // This cursor answers the path column with null, so the screen must keep no temp logo and
        // leave the image's tag at "".
        shadowOf(ui.getContentResolver()).setCursor(nuage, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String c) { return 0; }
            @Override public String getString(int i) { return null; }
            @Override public void close() { }
        });
        shadowOf(ui).receiveResult(galerie, Activity.RESULT_OK, new Intent().setData(nuage));
        assertFalse(temp.exists());
        assertEquals("", ui.findViewById(R.id.image_User_P).getTag());

        ui.findViewById(R.id.image_User_P).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // Galerie
        galerie = shadowOf(ui).getNextStartedActivityForResult().intent;
        Uri choisie = Uri.parse("content://galerie.test/images/7");
        shadowOf(ui.getContentResolver()).setCursor(choisie, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String c) { return 0; }
            // This time the cursor returns a readable path, so the result ends with a non-empty
            // .Temp/logo.jpeg.
            @Override public String getString(int i) { return image.getPath(); }
            @Override public void close() { }
        });
        shadowOf(ui).receiveResult(galerie, Activity.RESULT_OK, new Intent().setData(choisie));
        assertTrue(temp.length() > 0);

        // Saving finishes the activity once its work is done; attendre keeps running the main
        // queue for up to 20 s until then.
        ui.findViewById(R.id.user_btn_fab).performClick();
        assertTrue(Appareil.attendre(ui::isFinishing, 20000));
        Fonction_BD_Params params = new Fonction_BD_Params(ui, "", null, Fonction_Constants.BD_VERSION);
        assertEquals("Ouédraogo", params.Get_Parametre("NOM_COMPTE"));
        assertEquals("Awa", params.Get_Parametre("PRENOMS_COMPTE"));
        // TYPE_LICENCE is "1" for the person panel here and "2" for the organisation below.
        assertEquals("1", params.Get_Parametre("TYPE_LICENCE"));
        assertEquals("Secteur 15, Ouaga", params.Get_Parametre("ADRESSE_COMPAGNIE"));
        // The two coordinates are stored together, joined by a comma: "11.1771,-4.2979".
        assertEquals("11.1771,-4.2979", params.Get_Parametre("COORD_COMPAGNIE"));
        assertEquals("logo.jpeg", params.Get_Parametre("LOGO_COMPAGNIE"));
        // Saving moves the logo from .Temp to .Params, which is why temp must be gone.
        assertTrue(logo.exists());
        assertFalse(temp.exists());
        assertEquals(MainActivity.class.getName(), shadowOf(ui).getNextStartedActivity().getComponent().getClassName());
        // The upload ends on another thread, so the test waits until the remote file has the same
        // length as the local logo.
        assertTrue(Appareil.attendre(() -> distant.length() == logo.length(), 20000));

        // reopened: the stored profile comes back; saved as an organisation
        User_Info ui2 = Robolectric.buildActivity(User_Info.class).setup().get();
        // A fresh User_Info fills its fields from PARAMETRES, so the first save's values show
        // again.
        assertEquals("11.1771", ((EditText) ui2.findViewById(R.id.editText_Adresse_Lat_User_P)).getText().toString());
        assertEquals("Ouédraogo", ((EditText) ui2.findViewById(R.id.editText_User_Nom_P)).getText().toString());
        ((Spinner) ui2.findViewById(R.id.spinner_Type_Utilisateur)).setSelection(1); idle(0);
        texte(ui2, R.id.editText_User_Sigle_S, "UGPB");
        texte(ui2, R.id.editText_User_Nom_S, "Union des groupements");
        ui2.findViewById(R.id.user_btn_fab).performClick();
        assertTrue(Appareil.attendre(ui2::isFinishing, 20000));
        assertEquals("2", params.Get_Parametre("TYPE_LICENCE"));
        assertEquals("UGPB", params.Get_Parametre("SIGLE_COMPAGNIE"));
        assertEquals("Union des groupements", params.Get_Parametre("NOM_COMPAGNIE"));
        // The organisation panel has no logo, so saving it writes LOGO_COMPAGNIE as an empty
        // string.
        assertEquals("", params.Get_Parametre("LOGO_COMPAGNIE")); // no logo in that panel
    }

    private static void texte(Activity a, int id, String s) { ((EditText) a.findViewById(id)).setText(s); }

    /**
     * Advances the main looper's clock by ms and runs every task that falls due; 0 runs only what
     * is already due.
     */
    private static void idle(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
}
