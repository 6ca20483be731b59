package com.lanlalio.apps.koumi;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import stubs.Appareil;
import stubs.Serveur;

import static org.junit.Assert.*;

/** The start, the sync of new products (code, QR code, photo by FTP) and the PDF sheet, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    Fonction_BD_APP bd;
    Fonction_BD_Params params;

    @Before
    public void preparer() throws Exception {
        Appareil.preparer();
        bd = new Fonction_BD_APP(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
        params = new Fonction_BD_Params(RuntimeEnvironment.getApplication(), "", null, Fonction_Constants.BD_VERSION);
    }

    /** A product recorded on the phone, not yet synced; returns its key. */
    String produit(String nom, String photo) {
        String date = "2026-12-16 " + System.nanoTime();
        bd.getWritableDatabase().execSQL("INSERT INTO PRODUIT (Nom_Produit, Operation_Produit, Id_Compte, Photo_Conditions, Date_Insertion_Phone) VALUES (?, 'PRODUCTION', 1, ?, ?)",
                new Object[]{nom, photo, date});
        return date;
    }

    String valeur(String colonne, String date) {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT " + colonne + " FROM PRODUIT WHERE Date_Insertion_Phone = ?", new String[]{date})) {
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
        Appareil.position(12.5, -1.25);
        String date = produit("Maïs blanc", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(Appareil.attendre(() -> lignes("CATEGORIE") > 0 && valeur("Code_Produit", date) != null, 20000));
        assertEquals(9, lignes("GROUPE_CATEGORIE"));
        assertEquals(12, lignes("TYPE_PRODUIT"));
        assertTrue(lignes("ZONE_PRODUCTION") >= 2);
        assertEquals("12.5", params.Get_Parametre("LT"));
        assertEquals("-1.25", params.Get_Parametre("LG"));
        assertEquals("127.0.0.1", params.Get_Parametre("FTP_HOST"));
        ListView liste = main.findViewById(R.id.main_listView);
        assertEquals(1, liste.getAdapter().getCount());
    }

    @Test
    public void synchroniser_donne_un_code_un_qr_code_et_envoie_la_photo() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Appareil.attendre(() -> !params.Get_Parametre("FTP_PASS").isEmpty(), 20000));
        String photo = "prd_1_" + System.nanoTime() + ".jpeg";
        new File("/mnt/sdcard/Koumi/.Params").mkdirs();
        Bitmap image = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream("/mnt/sdcard/Koumi/.Params/" + photo)) { image.compress(Bitmap.CompressFormat.JPEG, 90, out); }
        String date = produit("Sorgho rouge", photo);

        main.findViewById(R.id.main_btn_synchroniser).performClick();
        assertTrue(Appareil.attendre(() -> (photo + "; Oui").equals(valeur("Photo_Conditions", date)), 20000));
        String code = valeur("Code_Produit", date);
        assertTrue(new File(Serveur.dossier(), "Dir_Images/" + photo).length() > 0);
        File qr = new File("/mnt/sdcard/Koumi/.Params/code_" + code + ".png");
        assertTrue(qr.length() > 0);
        assertEquals(500, BitmapFactory.decodeFile(qr.getPath()).getWidth());
    }

    @Test
    public void la_fiche_pdf_d_un_produit_synchronise_est_telechargee() throws Exception {
        String date = produit("Riz paddy", "");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(Appareil.attendre(() -> valeur("Code_Produit", date) != null, 20000));
        String code = valeur("Code_Produit", date);
        File pdf = new File("/mnt/sdcard/Koumi/Fichiers/" + code + ".pdf");
        pdf.delete();

        ListView liste = main.findViewById(R.id.main_listView);
        liste.measure(480, 800);
        liste.layout(0, 0, 480, 800);
        liste.getChildAt(0).findViewById(R.id.main_produit_btn_pdf).performClick();
        assertTrue(Appareil.attendre(() -> pdf.length() > 0, 20000));
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4));
    }
}
