/*
 * Robolectric tests that drive Produit_Insertion, the step-by-step product form, and then check
 * what it wrote to the local PRODUIT and ZONE_PRODUCTION tables and to the photo folders. preparer
 * takes the server base URL from Appareil.preparer, opens the app database and clears the photo
 * paths that Produit_Insertion keeps in static fields. A form is opened either through
 * MainActivity's add button or directly by ouvrir once the reference data has loaded. Small static
 * helpers pick spinner items, type text, press the floating button and read the "n/m" step from
 * the toolbar. Server products are created by posting to the server's PHP endpoints, and QR scans
 * are simulated by calling handleResult.
 */
package com.lanlalio.apps.koumi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.OutputStream;
import java.net.*;
import java.nio.charset.StandardCharsets;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_Constants;
import stubs.Appareil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Recording a product in Produit_Insertion: its steps and checks, a new zone, parent products by QR code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProduitInsertionTest {

    /**
     * Server base URL from Appareil.preparer; the insert endpoint and the scanned QR texts are
     * built on it.
     */
    String serveur;
    /**
     * Database helper on the app's schema version; the tests only read through it, to see what the
     * form stored.
     */
    Fonction_BD_APP bd;

    @Before
    public void preparer() throws Exception {
        serveur = Appareil.preparer();
        bd = new Fonction_BD_APP(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
        // These are static, so they survive from one activity instance and one test to the next;
        // clearing them keeps an earlier photo name out of a later Photo_Conditions check.
        Produit_Insertion.DOSSIER = Produit_Insertion.FICHIER = Produit_Insertion.DOSSIER2 = Produit_Insertion.FICHIER2 = "";
    }

    /** The form of an operation, reference data loaded as MainActivity's start does. */
    Produit_Insertion ouvrir(String operation) throws Exception {
        // Polls for up to 20000 ms until CATEGORIE has rows, so the category spinners built when
        // the activity starts have entries to show.
        FTP_Service.Load_Params(RuntimeEnvironment.getApplication());
        assertTrue(Appareil.attendre(() -> nombre("CATEGORIE") > 0, 20000));
        // Operation is static and set before buildActivity, so the new form opens on this
        // operation's steps.
        Produit_Insertion.Operation = operation;
        return Robolectric.buildActivity(Produit_Insertion.class).setup().get();
    }

    /**
     * The argument goes straight after FROM, so it may carry a WHERE clause, e.g. "PRODUIT" or a
     * table plus a condition.
     */
    int nombre(String tableEtCondition) {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + tableEtCondition, null)) { c.moveToFirst(); return c.getInt(0); }
    }

    /** The PRODUIT row of this name: the columns' values joined by '|'. */
    String colonnes(String nom, String cols) {
        // Each ", " becomes SQLite's ||'|'|| concatenation, e.g. "Operation_Produit,
        // Code_Categorie" turns into Operation_Produit||'|'||Code_Categorie and reads back as
        // "PRODUCTION|2". Only the comma-space separator is rewritten, and a NULL column makes the
        // whole concatenation NULL.
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT " + cols.replace(", ", "||'|'||") + " FROM PRODUIT WHERE Nom_Produit = ?", new String[]{nom})) {
            // Returns "(absent)" when no row has the name; if several do, the first row returned
            // is used.
            return c.moveToFirst() ? c.getString(0) : "(absent)";
        }
    }

    /**
     * Idling the main looper delivers the spinner's queued selection callback, so that choosing a
     * group, for example, has refreshed the family spinner before the next call.
     */
    static void choisir(Activity a, int id, int position) { ((Spinner) a.findViewById(id)).setSelection(position); shadowOf(Looper.getMainLooper()).idle(); }

    static void saisir(Activity a, int id, String texte) { ((EditText) a.findViewById(id)).setText(texte); }

    static String etape(Activity a) { return ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString(); }

    /**
     * The same floating button moves to the next step and, on the last step, saves; idling lets
     * the posted work run before the title is read.
     */
    static void suivant(Activity a) { a.findViewById(R.id.inserer_produit_btn_fab).performClick(); shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Consumes the recorded intent; if no activity was started, the null intent makes this throw
     * instead of returning false.
     */
    static boolean versLaListe(Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName()); }

    /**
     * Depth-first search of the view tree for a TextView (buttons included) whose text matches
     * exactly; it finds messages laid out in the form rather than set as field errors.
     */
    static boolean affiche(View v, String texte) {
        if (v instanceof TextView && texte.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (affiche(((ViewGroup) v).getChildAt(i), texte)) return true;
        return false;
    }

    @Test
    public void un_produit_de_production_est_enregistre_pas_a_pas() throws Exception {
        // Enters the real way: MainActivity's add button, then the operation dialog, then the
        // intent MainActivity started is used to build the form, so it gets the same extras.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Appareil.attendre(() -> nombre("CATEGORIE") > 0, 20000));
        main.findViewById(R.id.main_btn_ajouter).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Production
        Produit_Insertion pi = Robolectric.buildActivity(Produit_Insertion.class, shadowOf(main).getNextStartedActivity()).setup().get();

        String nom = "Riz d'essai";
        choisir(pi, R.id.spinner_Zone_Prod_Id, 1);          // Bas-fond de Koumi (1)
        saisir(pi, R.id.editText_NomPrd_Prod_Id, nom);
        choisir(pi, R.id.spinner_Gr_Cat_Prod_Cat, 1);       // Céréales
        choisir(pi, R.id.spinner_Cat_Prod_Cat, 2);          // Riz (2)
        suivant(pi);
        assertEquals("2/4", etape(pi));

        saisir(pi, R.id.editText_Intrans_Prod_Prod, "Engrais NPK");
        saisir(pi, R.id.editText_Date_Prod_Prod, "");    // cleared: the calendar still opens
        pi.findViewById(R.id.image_btn_DatePicker_Prod_Prod).performClick();
        // The calendar dialog's view holds the DatePicker as child 0 and the confirm button as
        // child 1.
        ViewGroup calendrier = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((DatePicker) calendrier.getChildAt(0)).updateDate(2025, 2, 5);
        // Month index 2 is stored as 3 and without zero padding, which is why the row check
        // expects "-3-5".
        calendrier.getChildAt(1).performClick();          // VALIDER
        suivant(pi);
        assertEquals("3/4", etape(pi));

        saisir(pi, R.id.editText_Cond_Prod_Cond, "Sacs de 50 kg");
        pi.findViewById(R.id.image_Stock_Prod_Cond).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Caméra
        // The camera intent carries in EXTRA_OUTPUT the URI where the app expects the picture; the
        // test writes an 800x600 JPEG there itself, then delivers RESULT_OK.
        Intent camera = shadowOf(pi).getNextStartedActivityForResult().intent;
        try (OutputStream out = pi.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(pi).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // After the result, FICHIER holds the name given to the photo; the same name must land in
        // Photo_Conditions and in .Params.
        String photo = Produit_Insertion.FICHIER;
        suivant(pi);
        assertEquals("4/4", etape(pi));
        assertEquals("VALIDER", ((Button) pi.findViewById(R.id.inserer_produit_btn_fab)).getText().toString());

        // the editor's page reports each change through this callback URL
        WebView editeur = pi.findViewById(R.id.ll_Comment_Prod).findViewById(R.id.rich_editor);
        // Robolectric runs no page script, so the test calls the client's URL hook directly with
        // URL-encoded HTML; the stored comment shows it decoded.
        shadowOf(editeur).getWebViewClient().shouldOverrideUrlLoading(editeur, "re-callback://" + Uri.encode("<b>Récolte</b> d'hiver"));
        suivant(pi);

        assertEquals("PRODUCTION|2|1|1|Engrais NPK|2025-3-5|<b>Récolte</b> d'hiver|" + photo,
                colonnes(nom, "Operation_Produit, Code_Categorie, Code_Zone_Production, Id_Compte, Intrants, Date_Production, Commentaire, Photo_Conditions"));
        // Saving moves the photo: a non-empty copy in .Params and nothing left in .Temp.
        assertTrue(new File("/mnt/sdcard/Koumi/.Params/" + photo).length() > 0);
        assertFalse(new File("/mnt/sdcard/Koumi/.Temp/" + photo).exists());
        assertTrue(versLaListe(pi));
        assertTrue(pi.isFinishing());
    }

    @Test
    public void une_etape_incomplete_est_refusee() throws Exception {
        Produit_Insertion pi = ouvrir("PRODUCTION");
        suivant(pi);                                   // no zone
        assertEquals("1/4", etape(pi));
        assertTrue(affiche(pi.getWindow().getDecorView(), "Veuillez sélectionner une zone de production."));
        choisir(pi, R.id.spinner_Zone_Prod_Id, 1);
        suivant(pi);                                   // no product name
        // A missing name is shown as the field's error, unlike the zone and family messages, which
        // appear as text in the layout.
        assertEquals("Ce champ doit être renseigné.", ((EditText) pi.findViewById(R.id.editText_NomPrd_Prod_Id)).getError().toString());
        saisir(pi, R.id.editText_NomPrd_Prod_Id, "Maïs");
        choisir(pi, R.id.spinner_Gr_Cat_Prod_Cat, 1);
        suivant(pi);                                   // a group, no family
        assertEquals("1/4", etape(pi));
        assertTrue(affiche(pi.getWindow().getDecorView(), "Veuillez sélectionner une famille"));
        choisir(pi, R.id.spinner_Cat_Prod_Cat, 1);
        suivant(pi);
        assertEquals("2/4", etape(pi));
        // Passing step 1 writes nothing; a row appears only on the final VALIDER.
        assertEquals(0, nombre("PRODUIT"));
    }

    @Test
    public void une_zone_de_production_est_ajoutee_depuis_le_formulaire() throws Exception {
        Produit_Insertion pi = ouvrir("PRODUCTION");
        Spinner zones = pi.findViewById(R.id.spinner_Zone_Prod_Id);
        int avant = zones.getAdapter().getCount();
        pi.findViewById(R.id.image_btn_ajout_zone).performClick();
        Dialog dialogue = ShadowDialog.getLatestDialog();
        EditText nom = dialogue.findViewById(R.id.zone_Nom);
        View enregistrer = dialogue.findViewById(R.id.fab_Save_Info);
        enregistrer.performClick();
        // Saving an empty name is refused with a field error, and the dialog stays open.
        assertEquals("Veuillez renseigner ce champ", nom.getError().toString());
        nom.setText("Plateau Nord");                   // a zone of this account already
        enregistrer.performClick();
        assertEquals("Cette zone existe déjà", nom.getError().toString());

        // The nanoTime suffix keeps the name unique, so the "already exists" check cannot fire
        // against zones left by earlier runs.
        String zone = "Colline " + System.nanoTime();
        nom.setText(zone);
        ((EditText) dialogue.findViewById(R.id.zone_Lat)).setText("11.25");
        ((EditText) dialogue.findViewById(R.id.zone_Long)).setText("-4.5");
        enregistrer.performClick();
        // The zone is saved in the background; polling waits until the spinner has grown by one,
        // and the new name is then at index avant, the end of the list.
        assertTrue(Appareil.attendre(() -> zones.getAdapter().getCount() == avant + 1, 20000));
        assertEquals(zone, zones.getAdapter().getItem(avant));
        assertFalse(dialogue.isShowing());
        // Latitude and longitude are stored together as "lat,long" under account 1.
        assertEquals(1, nombre("ZONE_PRODUCTION WHERE Coordonnees_Zone_Production = '11.25,-4.5' AND Id_Compte = 1 AND Nom_Zone_Production = '" + zone + "'"));
    }

    /** A product the server knows (another device's sync stored it); returns its code. */
    String produitServeur(String nom) throws Exception {
        // Setting output makes this a POST of the form body; the reply is a JSON array whose first
        // object carries the new Code_Produit. The product goes to account 2, not the form's
        // account 1.
        HttpURLConnection c = (HttpURLConnection) new URL(serveur + "/Dir_Android/insert_new_produit.php").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("Id_Compte=2&Nom_Produit=" + nom).getBytes(StandardCharsets.UTF_8));
        return new JSONArray(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject(0).getString("Code_Produit");
    }

    /** A transport form past its first step, on the loading step with the scan buttons. */
    Produit_Insertion transport(String nom) throws Exception {
        // Transport forms have five steps; step 2 holds the loading scan buttons.
        Produit_Insertion pi = ouvrir("TRANSPORTATION");
        saisir(pi, R.id.editText_NomPrd_Transp_Id, nom);
        choisir(pi, R.id.spinner_Gr_Cat_Transp_Cat, 1);   // Produits vivriers
        choisir(pi, R.id.spinner_Cat_Transp_Cat, 1);      // Céréales en sacs (9)
        suivant(pi);
        assertEquals("2/5", etape(pi));
        return pi;
    }

    /** Scan button, then the decoded text as the camera delivers it. */
    static void scanner(Produit_Insertion pi, String texte) {
        // The scan button is pressed first so the activity is in its scanning state when
        // handleResult delivers the decoded text.
        pi.findViewById(R.id.image_btn_Qr_Code_Transp_Enl).performClick();
        pi.handleResult(new Result(texte, null, null, BarcodeFormat.QR_CODE));
    }

    @Test
    public void les_produits_parents_scannes_sont_listes_retires_et_enregistres() throws Exception {
        String mil = produitServeur("Mil"), riz = produitServeur("Riz");
        String nom = "Chargement de céréales";
        Produit_Insertion pi = transport(nom);
        // The QR text is a URL whose P parameter holds the product code; the lookup finishes in
        // the background, so the test polls the size of Liste_Produit_Parent.
        scanner(pi, serveur + "/recherche.php?P=" + mil);
        assertTrue(Appareil.attendre(() -> pi.Liste_Produit_Parent.size() == 1, 20000));
        scanner(pi, serveur + "/recherche.php?P=" + riz);
        assertTrue(Appareil.attendre(() -> pi.Liste_Produit_Parent.size() == 2, 20000));

        // The list button opens a dialog showing each parent as "code - name"; a row's image
        // button removes that parent, and the adapter count drops with it.
        pi.findViewById(R.id.image_btn_Qr_Code_Liste_Transp_Enl).performClick();
        ListView liste = ShadowDialog.getLatestDialog().findViewById(R.id.cdpp_listView);
        assertEquals(2, liste.getAdapter().getCount());
        // Row 0 is built straight from the adapter, because the dialog's ListView is never laid
        // out.
        View ligne = liste.getAdapter().getView(0, null, liste);
        assertEquals(mil + " - Mil", ((TextView) ligne.findViewById(R.id.cdpp_textView)).getText().toString());
        ligne.findViewById(R.id.cdpp_imageButton).performClick();
        assertEquals(1, liste.getAdapter().getCount());
        ShadowDialog.getLatestDialog().dismiss();

        // Steps 2 to 4 are filled in, then the press on step 5 saves.
        suivant(pi);
        saisir(pi, R.id.editText_Cond_Transp_Cond, "Camion bâché");
        suivant(pi);
        saisir(pi, R.id.editText_Lieu_Transp_Dech, "Marché de Bobo");
        suivant(pi);
        suivant(pi);                                       // VALIDER
        // After the first parent is removed, Produit_Parent holds only the second code; category 9
        // comes from the family chosen in transport.
        assertEquals("TRANSPORTATION|" + riz + "|9|Marché de Bobo|1", colonnes(nom, "Operation_Produit, Produit_Parent, Code_Categorie, Lieu_Dechargement, Id_Compte"));
        assertTrue(versLaListe(pi));
    }

    @Test
    public void apres_un_scan_retour_revient_a_l_etape_precedente_puis_a_la_liste() throws Exception {
        Produit_Insertion pi = transport("Tubercules");
        scanner(pi, serveur + "/recherche.php?P=999999");   // a code the server does not know
        // An unknown code only shows a toast and adds nothing to the parent list.
        assertTrue(Appareil.attendre(() -> "Le système ne reconnait pas ce produit".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(0, pi.Liste_Produit_Parent.size());

        // With the scan finished, the first Back goes back one step; a second Back from step 1
        // leaves for the list.
        pi.onBackPressed();
        assertEquals("1/5", etape(pi));
        pi.onBackPressed();
        assertTrue(versLaListe(pi));
    }
}
