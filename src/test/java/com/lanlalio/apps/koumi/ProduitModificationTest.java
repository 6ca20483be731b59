/*
 * Robolectric tests of Produit_Modification, opened by tapping a row in MainActivity's list after
 * a PRODUIT row has been seeded locally and, when needed, created on the server through its PHP
 * endpoints. Each edit is pushed through the four steps with the floating button, and the tests
 * then poll the local row, the server's answer, toasts and started activities, because saving
 * finishes in the background. The profile test follows the account dialog into the parameters
 * table, the uploaded logo and the generated PDF slip. The two last tests cover which photo slot a
 * camera result fills and what Back does after a scan. preparer resets the activity's static photo
 * state so tests stay independent.
 */
package com.lanlalio.apps.koumi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import stubs.Appareil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Modifying a product from MainActivity's list (update_produit.php), the account dialog, two mended slips. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProduitModificationTest {

    /**
     * Server base URL; poster appends endpoint paths to it.
     */
    String url;
    Fonction_BD_APP bd;
    /**
     * Parameters database read with Get_Parametre, e.g. ID_COMPTE, FTP_PASS, NOM_COMPAGNIE.
     */
    Fonction_BD_Params params;

    @Before
    public void preparer() throws Exception {
        url = Appareil.preparer();
        bd = new Fonction_BD_APP(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
        params = new Fonction_BD_Params(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
        // Static slot number that decides which photo a camera result fills; it and the file path
        // are reset because they outlive each activity.
        Produit_Modification.Choix_Photo = 1;
        Produit_Modification.DOSSIER = Produit_Modification.FICHIER = "";
    }

    /**
     * With a null body this is a GET; otherwise setDoOutput turns it into a POST of the body. The
     * reply is read whole as UTF-8.
     */
    String poster(String chemin, String corps) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + chemin).openConnection();
        if (corps != null) { c.setDoOutput(true); c.getOutputStream().write(corps.getBytes(StandardCharsets.UTF_8)); }
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /** A product the stub knows (its code), as a synced device holds it. */
    String codeServeur() throws Exception {
        // The name is sent form-encoded under the current ID_COMPTE. The regex keeps only the
        // digits of Code_Produit; if the reply has none, replaceAll leaves the whole text
        // unchanged.
        return poster("/Dir_Android/insert_new_produit.php", "Nom_Produit=Ma%C3%AFs+jaune&Id_Compte=" + params.Get_Parametre("ID_COMPTE")).replaceAll("(?s).*\"Code_Produit\":\"(\\d+)\".*", "$1");
    }

    /** The local PRODUIT row; returns its Date_Insertion_Phone. */
    String produit(String code, String operation, int categorie) {
        // nanoTime makes the key unique per call; the key finds the row again here and in
        // MainActivity's Liste_Date_Insertion.
        String date = "2026-12-16 " + System.nanoTime();
        // Fixed values except the four parameters: code, operation, category and key. The row
        // belongs to account 1, zone 2, type 4.
        bd.getWritableDatabase().execSQL("INSERT INTO PRODUIT (Code_Produit, Nom_Produit, Description, Operation_Produit, Produit_Parent, Date_Production, Date_Peremption,"
                + " Date_Dechargement, Date_Chargement, Commentaire, Intrants, Produits_Conditionnement, Autres_Conditions, Photo_Conditions, Lieu_Dechargement,"
                + " Photo_Dechargement, PTT, Coordonnees, Produits_Conditionnement_Ap_Trans, Autres_Conditions_Stockage_Ap_Trans, Photo_Conditionnement_Ap_Trans,"
                + " Id_Compte, Code_Categorie, Code_Type_Produit, Code_Zone_Production, Date_Insertion_Phone) VALUES (?, 'Maïs jaune', '', ?, '', '2026-01-15', '',"
                + " '2026-01-20', '2026-01-18', '<b>Récolte</b>', 'Engrais NPK', 'Sacs de 50 kg', 'Magasin sec', '', 'Koudougou', '', '500', '12.37,-1.52', '', '', '',"
                + " 1, ?, 4, 2, ?)", new Object[]{code, operation, categorie, date});
        return date;
    }

    String valeur(String colonne, String date) {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT " + colonne + " FROM PRODUIT WHERE Date_Insertion_Phone = ?", new String[]{date})) {
            return c.moveToFirst() ? c.getString(0) : "(absent)";
        }
    }

    int zones() {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT * FROM ZONE_PRODUCTION", null)) { return c.getCount(); }
    }

    boolean attendre(BooleanSupplier condition) throws InterruptedException { return Appareil.attendre(condition, 20000); }

    /** Starts the app, lets it load its reference data, taps the product's row. */
    Produit_Modification ouvrir(String date) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's start loads the parameters and zones in the background; the form's
        // spinners need both, so the test waits for FTP_PASS and at least one zone.
        assertTrue(attendre(() -> !params.Get_Parametre("FTP_PASS").isEmpty() && zones() > 0));
        ListView liste = main.findViewById(R.id.main_listView);
        // The row's list position is found by its insertion key.
        int position = main.Liste_Date_Insertion.indexOf(date);
        // Clicking the built row view runs the list's listener, which starts Produit_Modification
        // with that row's data.
        liste.performItemClick(liste.getAdapter().getView(position, null, liste), position, position);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(Produit_Modification.class, intent).setup().get();
    }

    /**
     * Four presses cross steps 1 to 3 and save on the fourth.
     */
    void suivant(Activity pm, int fois) { for (int i = 0; i < fois; i++) pm.findViewById(R.id.inserer_produit_btn_fab).performClick(); }

    String texte(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /**
     * Each call consumes one started intent, so a second call after a single start returns null.
     */
    String demarree(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /**
     * Blank bitmap compressed to JPEG; the size varies the bytes from one picture to another.
     */
    byte[] jpeg(int l, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(l, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void une_modification_est_envoyee_puis_enregistree_et_sans_changement_retour_direct() throws Exception {
        String code = codeServeur(), date = produit(code, "PRODUCTION", 2);
        Produit_Modification pm = ouvrir(date);
        assertEquals("Maïs jaune", texte(pm, R.id.editText_NomPrd_Prod_Id));
        assertEquals("Engrais NPK", texte(pm, R.id.editText_Intrans_Prod_Prod));
        assertEquals("2026-01-15", texte(pm, R.id.editText_Date_Prod_Prod));
        assertEquals("Sacs de 50 kg", texte(pm, R.id.editText_Cond_Prod_Cond));
        ((EditText) pm.findViewById(R.id.editText_Date_Prod_Prod)).setText("");  // cleared: the calendar still opens
        pm.findViewById(R.id.image_btn_DatePicker_Prod_Prod).performClick();
        // Clearing the date field does not stop the calendar dialog from opening.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ((EditText) pm.findViewById(R.id.editText_Date_Prod_Prod)).setText("2026-01-15");
        // Spinners are preselected from the row's zone 2 and category 2.
        assertEquals("Plateau Nord", ((Spinner) pm.findViewById(R.id.spinner_Zone_Prod_Id)).getSelectedItem());
        assertEquals("Céréales", ((Spinner) pm.findViewById(R.id.spinner_Gr_Cat_Prod_Cat)).getSelectedItem());
        assertEquals("Riz", ((Spinner) pm.findViewById(R.id.spinner_Cat_Prod_Cat)).getSelectedItem());

        ((EditText) pm.findViewById(R.id.editText_NomPrd_Prod_Id)).setText("Maïs jaune bio");
        suivant(pm, 4);
        // The local row changes only after the server accepts the update, so the test polls for
        // the new name.
        assertTrue(attendre(() -> "Maïs jaune bio".equals(valeur("Nom_Produit", date))));
        assertEquals(MainActivity.class.getName(), demarree(pm));
        assertTrue(pm.isFinishing());
        // The server's copy, fetched by code, carries the new name too.
        assertTrue(poster("/Dir_Android/get_produit_by_code.php", "Code=" + code).contains("\"Maïs jaune bio\""));

        // Nothing changed: back to the list at once, no request waited for.
        pm = ouvrir(date);
        // With the form unchanged, the fourth press returns to the list at once.
        suivant(pm, 4);
        assertEquals(MainActivity.class.getName(), demarree(pm));
        assertTrue(pm.isFinishing());
    }

    @Test
    public void un_refus_du_serveur_laisse_le_produit_inchange() throws Exception {
        String date = produit("999999", "PRODUCTION", 2); // a code the server does not know
        Produit_Modification pm = ouvrir(date);
        ((EditText) pm.findViewById(R.id.editText_Intrans_Prod_Prod)).setText("Fumier");
        suivant(pm, 4);
        // The expected toast is taken from the app's string resource, not written out.
        String erreur = pm.getString(R.string.Erreur_K006);
        assertTrue(attendre(() -> erreur.equals(ShadowToast.getTextOfLatestToast())));
        // The refused edit leaves the local row as it was, and the form stays open.
        assertEquals("Engrais NPK", valeur("Intrants", date));
        assertNull(demarree(pm));
        assertFalse(pm.isFinishing());
    }

    @Test
    public void le_profil_enregistre_les_noms_sur_le_serveur_et_envoie_le_logo() throws Exception {
        params.update_PARAM("ID_COMPTE", "2", null); // the stub's other account: logo_1.jpeg is UserInfoTest's
        String code = codeServeur();
        Produit_Modification pm = ouvrir(produit(code, "PRODUCTION", 2));
        // A 61x47 picture whose exact bytes are compared after the upload.
        byte[] logo = jpeg(61, 47);
        // The dialog takes its logo from .Temp/logo.jpeg.
        Files.write(new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg").toPath(), logo);
        shadowOf(pm).clickMenuItem(R.id.action_profil);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.connexion_Nom)).setText("Ouédraogo");
        ((EditText) dialog.findViewById(R.id.connexion_Prenoms)).setText("Awa");
        ((EditText) dialog.findViewById(R.id.connexion_Compagnie)).setText("Coop Sahel");
        dialog.findViewById(R.id.fab_Save_Info).performClick();
        assertNull(demarree(pm));                      // the screen waits for the server's answer
        assertFalse(pm.isFinishing());

        // The new names are stored only once the server answers, so the test polls for the company
        // name.
        assertTrue(attendre(() -> "Coop Sahel".equals(params.Get_Parametre("NOM_COMPAGNIE"))));
        assertEquals(Produit_Modification.class.getName(), demarree(pm)); // then restarts once
        assertNull(demarree(pm));
        assertEquals("Ouédraogo", params.Get_Parametre("NOM_COMPTE"));
        assertEquals("Awa", params.Get_Parametre("PRENOMS_COMPTE"));
        // The server stores the upload as logo_ plus the account id, here 2.
        File envoye = new File(stubs.Serveur.dossier(), "Dir_Logo/logo_2.jpeg");
        assertTrue(attendre(() -> { try { return Arrays.equals(logo, Files.readAllBytes(envoye.toPath())); } catch (Exception e) { return false; } }));
        // The same bytes are kept locally in .Params.
        assertArrayEquals(logo, Files.readAllBytes(new File("/mnt/sdcard/Koumi/.Params/logo.jpeg").toPath()));
        // The PDF slip is named after the product code; PDFBox pulls out its text to find the new
        // company name.
        URL fiche = new URL(url + "/dompdf/" + code + ".pdf");
        try (InputStream in = fiche.openStream()) {
            assertTrue(new PDFTextStripper().getText(Loader.loadPDF(in.readAllBytes())).contains("Compte : Coop Sahel"));
        }
    }

    /** Issue 6: the PRODUCTION photo's click sets Choix_Photo = 1 (a second slot may have left it at 2). */
    @Test
    public void la_photo_de_production_prise_apres_une_seconde_photo_est_enregistree() throws Exception {
        String date = produit(codeServeur(), "PRODUCTION", 2);
        Produit_Modification pm = ouvrir(date);
        Produit_Modification.Choix_Photo = 2; // a transport unloading photo was taken before
        // Leftover second-slot file, as if a transport unloading photo had been taken before.
        Produit_Modification.DOSSIER2 = ".Temp";
        Produit_Modification.FICHIER2 = "prd_1_ancienne.jpeg";
        // The production photo's click must bring the camera result back to slot 1.
        pm.findViewById(R.id.image_Stock_Prod_Cond).performClick();
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Caméra
        Intent camera = shadowOf(pm).getNextStartedActivityForResult().intent;
        try (OutputStream out = pm.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg(80, 60));
        }
        shadowOf(pm).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // FICHIER is slot 1's file name; it must end up in Photo_Conditions and in .Params.
        String photo = Produit_Modification.FICHIER;
        suivant(pm, 4);
        assertTrue(attendre(() -> photo.equals(valeur("Photo_Conditions", date))));
        assertTrue(new File("/mnt/sdcard/Koumi/.Params/" + photo).length() > 0);
    }

    /** Issue 6: QrStop clears Scan_En_Cours, so Back after a scan goes back a step. */
    @Test
    public void apres_un_scan_retour_revient_a_l_etape_precedente() throws Exception {
        // A transport row in category 9 with a code the server does not know.
        String date = produit("999999", "TRANSPORTATION", 9);
        // A lone comma splits into empty latitude and longitude, so the latitude field opens
        // empty.
        bd.getWritableDatabase().execSQL("UPDATE PRODUIT SET Coordonnees = ',' WHERE Date_Insertion_Phone = ?", new Object[]{date});
        Produit_Modification pm = ouvrir(date);      // unloading place saved without coordinates
        assertEquals("", texte(pm, R.id.editText_Lieu_Lat_Transp_Dech));
        suivant(pm, 1);
        Toolbar toolbar = pm.findViewById(R.id.toolbar);
        assertEquals("2/5", toolbar.getTitle().toString());
        pm.findViewById(R.id.image_btn_Qr_Code_Transp_Enl).performClick();
        // A scan text that is not a product URL; only the cleared scanning state matters here.
        pm.handleResult(new Result("1", null, null, BarcodeFormat.QR_CODE));
        pm.onBackPressed();
        assertEquals("1/5", toolbar.getTitle().toString());
    }
}
