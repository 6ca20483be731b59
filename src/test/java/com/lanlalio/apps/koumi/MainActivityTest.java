/*
 * Robolectric tests with native graphics that start MainActivity against the stub device and
 * server (Appareil, Serveur) and check the PRODUIT table through the app's own database helper.
 * preparer resets the device before each test and opens both stores. produit inserts an unsynced
 * row keyed by Date_Insertion_Phone, and valeur and lignes read the tables back. Network work
 * finishes on other threads, so most checks poll with Appareil.attendre. Where the order of
 * background work matters, ShadowPausedAsyncTask.overrideExecutor collects the AsyncTasks in a
 * list and the test runs them itself.
 */
package com.lanlalio.apps.koumi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Telecharger;
import stubs.Appareil;
import stubs.Serveur;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The start, the sync of new products (code, QR code, photo by FTP) and the PDF sheet, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Opened again before each test, on the same store that MainActivity and FTP_Service use.
     */
    Fonction_BD_APP bd;
    Fonction_BD_Params params;

    @Before
    public void preparer() throws Exception {
        // The stub device must be prepared before the database helpers are opened.
        Appareil.preparer();
        bd = new Fonction_BD_APP(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
        params = new Fonction_BD_Params(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
    }

    /** A product recorded on the phone, not yet synced; returns its key. */
    String produit(String nom, String photo) {
        // The nanoTime suffix keeps each key distinct, even for two products made in the same
        // test.
        String date = "2026-12-16 " + System.nanoTime();
        // Code_Produit is left out, so it is NULL, and a NULL code is what marks a product as not
        // yet synchronised.
        bd.getWritableDatabase().execSQL("INSERT INTO PRODUIT (Nom_Produit, Operation_Produit, Id_Compte, Photo_Conditions, Date_Insertion_Phone) VALUES (?, 'PRODUCTION', 1, ?, ?)",
                new Object[]{nom, photo, date});
        return date;
    }

    String valeur(String colonne, String date) {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT " + colonne + " FROM PRODUIT WHERE Date_Insertion_Phone = ?", new String[]{date})) {
            // "(absent)" tells a missing row apart from a NULL column, which getString returns as
            // null.
            return c.moveToFirst() ? c.getString(0) : "(absent)";
        }
    }

    int lignes(String table) {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void demarrage_charge_les_references_la_position_et_envoie_les_nouveaux_produits() throws Exception {
        // GPSTracker reads this position at start; it is stored as the text parameters LT and LG.
        Appareil.position(12.5, -1.25);
        String date = produit("Maïs blanc", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The test waits for both the reference data from the server and the code the server gives
        // to the new product.
        assertTrue(Appareil.attendre(() -> lignes("CATEGORIE") > 0 && valeur("Code_Produit", date) != null, 20000));
        assertEquals(9, lignes("GROUPE_CATEGORIE"));
        assertEquals(12, lignes("TYPE_PRODUIT"));
        assertTrue(lignes("ZONE_PRODUCTION") >= 2);
        // These counts and values come from the stub server's data, so they change only when that
        // data changes.
        assertEquals("12.5", params.Get_Parametre("LT"));
        assertEquals("-1.25", params.Get_Parametre("LG"));
        assertEquals("127.0.0.1", params.Get_Parametre("FTP_HOST"));
        ListView liste = main.findViewById(R.id.main_listView);
        // There is one row, for the product inserted before the activity started.
        assertEquals(1, liste.getAdapter().getCount());
    }

    @Test
    public void synchroniser_donne_un_code_un_qr_code_et_envoie_la_photo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The sync needs the FTP settings, which arrive from the server after the start.
        assertTrue(Appareil.attendre(() -> !params.Get_Parametre("FTP_PASS").isEmpty(), 20000));
        String photo = "prd_1_" + System.nanoTime() + ".jpeg";
        new File("/mnt/sdcard/Koumi/.Params").mkdirs();
        // A real 40x30 JPEG is written into .Params, the folder the photos are uploaded from.
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream("/mnt/sdcard/Koumi/.Params/" + photo)) { image.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        String date = produit("Sorgho rouge", photo);

        main.findViewById(R.id.main_btn_synchroniser).performClick();
        // An upload that succeeds is recorded by appending "; Oui" to the photo column.
        assertTrue(Appareil.attendre(() -> (photo + "; Oui").equals(valeur("Photo_Conditions", date)), 20000));
        String code = valeur("Code_Produit", date);
        assertTrue(new File(Serveur.dossier(), "Dir_Images/" + photo).length() > 0);
        File qr = new File("/mnt/sdcard/Koumi/.Params/code_" + code + ".png");
        assertTrue(qr.length() > 0);
        // Generation_Qr_Code asks for a 500 by 500 matrix, so the saved PNG is 500 pixels wide.
        assertEquals(500, BitmapFactory.decodeFile(qr.getPath()).getWidth());
    }

    /** Photos of synced products sent by Send_All, its background tasks run one by one (as queued). */
    @Test
    public void les_photos_partent_avec_les_reglages_ftp_du_serveur_et_un_refus_ne_les_marque_pas() throws Exception {
        List<Runnable> taches = new ArrayList<>();
        // From here on, each AsyncTask waits in taches until the test runs it.
        ShadowPausedAsyncTask.overrideExecutor(taches::add);
        String photo = "prd_1_" + System.nanoTime() + ".jpeg";
        new File("/mnt/sdcard/Koumi/.Params").mkdirs();
        // Three bytes are enough: the file is only copied, and its length is checked at the end.
        Files.write(Paths.get("/mnt/sdcard/Koumi/.Params/" + photo), new byte[]{1, 2, 3});
        File distant = new File(Serveur.dossier(), "Dir_Images/" + photo);
        // a row whose photo column is NULL (another photo pending) comes first and is passed over
        bd.getWritableDatabase().execSQL("INSERT INTO PRODUIT (Code_Produit, Nom_Produit, Operation_Produit, Id_Compte, Photo_Dechargement, Date_Insertion_Phone) VALUES (999998, 'Sans photo', 'PRODUCTION', 1, 'autre.jpeg', 'a')");
        String date = produit("Niébé", photo);
        // A code makes the product count as synchronised, which is when Send_All picks up its
        // photo.
        bd.getWritableDatabase().execSQL("UPDATE PRODUIT SET Code_Produit = 999997 WHERE Date_Insertion_Phone = ?", new Object[]{date});

        // the server hands out a password that its FTP refuses (the one stored too): nothing is marked sent
        params.update_PARAM("FTP_HOST", "127.0.0.1", null);
        params.update_PARAM("FTP_USER", System.getProperty("stub.ftp.user", "koumi"), null);
        params.update_PARAM("FTP_PASS", "refuse", null);
        // The stub's real password is saved so that the finally block can restore it for the
        // second upload and for the other tests.
        String motDePasse = System.getProperty("stub.ftp.pass", "koumi-ftp");
        System.setProperty("stub.ftp.pass", "refuse");
        try {
            FTP_Service.Send_All(RuntimeEnvironment.getApplication(), true);
            assertTrue(Appareil.attendre(() -> !taches.isEmpty(), 20000));
            // The first queued task is the upload; idling then runs its result on the main thread.
            taches.remove(0).run();
            shadowOf(Looper.getMainLooper()).idle();
            // After the refusal the column keeps the bare file name, without "; Oui".
            assertEquals(photo, valeur("Photo_Conditions", date));
            assertFalse(distant.exists());
        } finally {
            System.setProperty("stub.ftp.pass", motDePasse);
        }

        // the next upload takes the settings the server sends now, not the stored ones
        FTP_Service.Send_All(RuntimeEnvironment.getApplication(), true);
        // With the real password restored, the server sends it again and the upload succeeds.
        assertTrue(Appareil.attendre(() -> !taches.isEmpty(), 20000));
        taches.remove(0).run();
        assertTrue(Appareil.attendre(() -> (photo + "; Oui").equals(valeur("Photo_Conditions", date)), 20000));
        assertEquals(3, distant.length());
    }

    @Test
    public void la_fiche_pdf_d_un_produit_synchronise_est_telechargee() throws Exception {
        String date = produit("Riz paddy", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The PDF button is shown only for a row that has a code, so the test waits for the sync
        // first.
        assertTrue(Appareil.attendre(() -> valeur("Code_Produit", date) != null, 20000));
        String code = valeur("Code_Produit", date);
        File pdf = new File("/mnt/sdcard/Koumi/Fichiers/" + code + ".pdf");
        // Deleting any earlier copy makes the check see a fresh download.
        pdf.delete();

        ListView liste = main.findViewById(R.id.main_listView);
        // A ListView builds its child rows only after measure and layout; without them
        // getChildAt(0) is null.
        liste.measure(480, 800);
        liste.layout(0, 0, 480, 800);
        liste.getChildAt(0).findViewById(R.id.main_produit_btn_pdf).performClick();
        assertTrue(Appareil.attendre(() -> pdf.length() > 0, 20000));
        // "%PDF" is the header every PDF file starts with, so these bytes are the sheet and not an
        // error page.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));

        // two downloads started before either runs: each file in its own folder; an unknown sheet (404) leaves no file
        List<Runnable> taches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(taches::add);
        File inconnue = new File("/mnt/sdcard/Koumi/Autre/999999.pdf");
        pdf.delete();
        inconnue.delete();
        new Telecharger(main, Fonction_Constants.Get_PDF_Url(code + ".pdf"), "Fichiers", code + ".pdf");
        // Both downloads are built before either runs, so each must keep its own URL, folder and
        // file name.
        new Telecharger(main, Fonction_Constants.Get_PDF_Url("999999.pdf"), "Autre", "999999.pdf");
        // The queued tasks run in the order they were created.
        for (Runnable tache : taches) tache.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
        // A 404 answer must leave no file behind in the other folder.
        assertFalse(inconnue.exists());
    }
}
