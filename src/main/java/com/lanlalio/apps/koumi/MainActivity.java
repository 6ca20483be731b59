package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_GPS;
import Fonctions.Fonction_MAJ_Produit;
import Fonctions.Fonction_Permissions;
import Fonctions.Telecharger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Launcher: the list of the products recorded on the phone. At start it asks the permissions,
 * takes the GPS position, loads the reference data from the server and sends the products not yet
 * synchronised. Every form comes back here by starting a new MainActivity.
 */
public class MainActivity extends AppCompatActivity
{
    // Onglet à afficher au retour des formulaires (2 : les produits, seul onglet de cet écran)
    static int Current_Tab = 2;
    // L'activité en cours, pour les rappels (Volley, AsyncTask) qui n'ont pas d'instance
    static Context SMS_Cont;
    static MainActivity Activite_Courante;

    // Libellés affichés et valeurs de Operation_Produit, dans le même ordre
    static final String[] Operations_Libelle = { "Production", "Transport", "Transformation", "Commercialisation" };
    static final String[] Operations_Code    = { "PRODUCTION", "TRANSPORTATION", "TRANSFORMATION", "COMMERCIALISATION" };

    // Liste des produits (une entrée par ligne de PRODUIT)
    List<String> Liste_Nom_Produit = new ArrayList<>(), Liste_Operation = new ArrayList<>(), Liste_Code_Produit = new ArrayList<>(), Liste_Date_Insertion = new ArrayList<>();
    ListView Prod_ListView; TextView textView_Vide; CustomAdapter customAdapter;

    Context ctx = this; Activity act = this;
    Fonction_Permissions fonction_permissions = new Fonction_Permissions(this, this);
    Fonction_BD_Params fonction_BD_Params = new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
    Fonction_BD_APP fonction_BD_App = new Fonction_BD_APP(ctx, "", null, Fonction_Constants.BD_VERSION);
    Fonction_MAJ_Produit fonction_MAJ_Produit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SMS_Cont = this; Activite_Courante = this;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Mes produits");
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        fonction_permissions.ALL_PERMISSION(); // Jeu de permission

        // Adresse du serveur (Fonction_Constants.Hote) pour les URL de tous les écrans
        new Fonction_Constants(ctx);

        // Activation du service de positionnement
        new Fonction_GPS(act, act);

        // Données de référence (catégories, types de produit, zones) depuis le serveur
        FTP_Service.Load_Params(ctx);

        // Envoi silencieux des produits non synchronisés
        fonction_MAJ_Produit = new Fonction_MAJ_Produit(ctx, act);
        fonction_MAJ_Produit.Envoyer_Produit(false);

        // Liste des produits ---------------------------------------------------------------------------------
        Prod_ListView = (ListView) findViewById(R.id.main_listView); textView_Vide = (TextView) findViewById(R.id.main_textView_vide);
        customAdapter = new CustomAdapter(); Prod_ListView.setAdapter(customAdapter); Prod_ListView.setEmptyView(textView_Vide);
        Prod_ListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Modifier le produit : Produit_Modification le retrouve par sa Date_Insertion_Phone
                Produit_Modification.Operation = Liste_Operation.get(position);
                Produit_Modification.Date_Insertion_Phone = Liste_Date_Insertion.get(position);
                startActivity(new Intent(act, Produit_Modification.class)); finish();
            }
        });

        // Ajouter un produit : choix de l'opération
        Button main_btn_ajouter = (Button) findViewById(R.id.main_btn_ajouter);
        main_btn_ajouter.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Choisir l'opération");
                builder.setItems(Operations_Libelle, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int item)
                    {
                        Produit_Insertion.Operation = Operations_Code[item];
                        startActivity(new Intent(act, Produit_Insertion.class)); finish();
                    }
                });
                builder.show();
            }
        });

        // Synchroniser : envoi des produits non synchronisés, avec le message hors connexion
        Button main_btn_synchroniser = (Button) findViewById(R.id.main_btn_synchroniser);
        main_btn_synchroniser.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v) { fonction_MAJ_Produit.Envoyer_Produit(true); }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        Charger_Produits();
    }

    @Override
    protected void onDestroy()
    {
        if (Activite_Courante == this) { Activite_Courante = null; }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        fonction_permissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Afficher le profil utilisateur
        String Logo=fonction_BD_Params.Get_Parametre("LOGO_COMPAGNIE"); if((Logo!=null)&&(!Logo.equals(""))&&(new File("/mnt/sdcard/Koumi/.Params/"+Logo).exists())){ menu.findItem(R.id.action_profil).setIcon(Drawable.createFromPath("/mnt/sdcard/Koumi/.Params/logo.jpeg")); }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        if (id == R.id.action_settings) { return true; }
        else if (id == R.id.action_profil) { act.startActivity(new Intent(act, User_Info.class)); act.finish(); return true; }
        return super.onOptionsItemSelected(item);
    }

    // Liste des produits ---------------------------------------------------------------------------------
    /**
     * Reloads the product list of the running MainActivity from PRODUIT. Called from network
     * callbacks on the main thread; does nothing when no MainActivity is showing.
     */
    public static void Actualiser_ListView_Produit()
    {
        try
        {
            if (Activite_Courante != null && !Activite_Courante.isFinishing()) { Activite_Courante.Charger_Produits(); }
        }
        catch (Exception e) { Log.d("MainActivity", "Actualisation de la liste : " + e.getMessage()); }
    }

    void Charger_Produits()
    {
        Liste_Nom_Produit.clear(); Liste_Operation.clear(); Liste_Code_Produit.clear(); Liste_Date_Insertion.clear();
        Cursor cursor = fonction_BD_App.Get_Info("SELECT * FROM PRODUIT", ctx);
        if (cursor != null)
        {
            while (cursor.moveToNext())
            {
                Liste_Nom_Produit.add(cursor.getString(cursor.getColumnIndex("Nom_Produit")));
                Liste_Operation.add(cursor.getString(cursor.getColumnIndex("Operation_Produit")));
                Liste_Code_Produit.add(cursor.getString(cursor.getColumnIndex("Code_Produit")));    // null : pas encore synchronisé
                Liste_Date_Insertion.add(cursor.getString(cursor.getColumnIndex("Date_Insertion_Phone")));
            }
            cursor.close();
        }
        if (customAdapter != null) { customAdapter.notifyDataSetChanged(); }
    }

    static String Libelle_Operation(String Operation)
    {
        for (int i = 0; i < Operations_Code.length; i++) { if (Operations_Code[i].equals(Operation)) { return Operations_Libelle[i]; } }
        return (Operation == null) ? "" : Operation;
    }

    class CustomAdapter extends BaseAdapter
    {
        @Override
        public int getCount() { return Liste_Nom_Produit.size(); }

        @Override
        public Object getItem(int position) { return Liste_Nom_Produit.get(position); }

        @Override
        public long getItemId(int position) { return position; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final View view = getLayoutInflater().inflate(R.layout.main_produit_list, parent, false);

            ImageView image_qr = (ImageView) view.findViewById(R.id.main_produit_image_qr);
            TextView textView_nom = (TextView) view.findViewById(R.id.main_produit_nom), textView_operation = (TextView) view.findViewById(R.id.main_produit_operation), textView_code = (TextView) view.findViewById(R.id.main_produit_code);
            Button btn_pdf = (Button) view.findViewById(R.id.main_produit_btn_pdf);

            try
            {
                final String Code = Liste_Code_Produit.get(position);
                textView_nom.setText(Liste_Nom_Produit.get(position) == null ? "" : Liste_Nom_Produit.get(position));
                textView_operation.setText(Libelle_Operation(Liste_Operation.get(position)));

                if (Code == null) // Produit pas encore envoyé au serveur
                {
                    textView_code.setText("Non synchronisé");
                    btn_pdf.setVisibility(View.GONE);
                    image_qr.setImageDrawable(null);
                }
                else
                {
                    textView_code.setText(Code);

                    // Télécharger la fiche PDF du produit dans Koumi/Fichiers
                    btn_pdf.setVisibility(View.VISIBLE);
                    btn_pdf.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            new Fonction_Constants(ctx);
                            new Telecharger(act, Fonction_Constants.Get_PDF_Url(Code + ".pdf"), "Fichiers", Code + ".pdf");
                        }
                    });

                    // Code QR créé à la synchronisation (Generation_Qr_Code), lu en dernier : une image illisible ne cache pas le reste de la ligne
                    File qr = new File("/mnt/sdcard/Koumi/.Params/code_" + Code + ".png");
                    image_qr.setImageDrawable(null);
                    if (qr.exists()) { image_qr.setImageBitmap(BitmapFactory.decodeFile(qr.getAbsolutePath())); }
                }
            }
            catch (Exception e) { Log.d("MainActivity", "Ligne " + position + " : " + e.getMessage()); }

            return view;
        }
    }
    // Liste des produits ---------------------------------------------------------------------------------

    // Code QR -----------------------------------------------------------------------------------------------
    /**
     * Writes a QR code of content as a PNG at "/mnt/sdcard/Koumi/" + path, for example
     * ".Params/code_42.png".
     */
    public static void Generation_Qr_Code(String content, String path)
    {
        try
        {
            Map<EncodeHintType, Object> hints = new HashMap<>(); hints.put(EncodeHintType.CHARACTER_SET, "UTF-8"); hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 500, 500, hints);
            int width = matrix.getWidth(), height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) { for (int x = 0; x < width; x++) { pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE; } }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            File file = new File("/mnt/sdcard/Koumi/" + path);
            if (file.getParentFile() != null && !file.getParentFile().exists()) { file.getParentFile().mkdirs(); }
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush(); out.close();
        }
        catch (Exception e) { Log.d("QR Code", "Génération impossible : " + e.getMessage()); }
    }
    // Code QR -----------------------------------------------------------------------------------------------

    // Utilitaire Image ---------------------------------------------------------------------------------------
    /**
     * The image scaled so that its longer side is maxSize, keeping its proportions. The callers show
     * and compress the result, so a null image (failed decodeFile) gives a blank 1x1 bitmap rather
     * than null.
     */
    static Bitmap GetResizedBitmap(Bitmap image, int maxSize)
    {
        if (image == null) { Bitmap vide = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); vide.eraseColor(Color.WHITE); return vide; }
        int width = image.getWidth(), height = image.getHeight();
        if (width <= 0 || height <= 0 || maxSize <= 0) { return image; }
        if (width >= height) { height = Math.max(1, Math.round((float) height * maxSize / width)); width = maxSize; }
        else                 { width = Math.max(1, Math.round((float) width * maxSize / height)); height = maxSize; }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * The same for a photo file: the resized image is written back into that file as JPEG and
     * returned. A file that cannot be decoded is left as it is.
     */
    static Bitmap GetResizedBitmap(File file, int maxSize)
    {
        try
        {
            // Lire d'abord les dimensions, pour ne pas charger une grande photo en entier
            BitmapFactory.Options options = new BitmapFactory.Options(); options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            int sample = 1; while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) { sample *= 2; }
            options = new BitmapFactory.Options(); options.inSampleSize = sample;
            Bitmap photo = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (photo == null) { return GetResizedBitmap((Bitmap) null, maxSize); }

            photo = GetResizedBitmap(photo, maxSize);
            FileOutputStream out = new FileOutputStream(file);
            photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush(); out.close();
            return photo;
        }
        catch (Exception e) { Log.d("MainActivity", "Redimensionnement impossible : " + e.getMessage()); }
        return GetResizedBitmap((Bitmap) null, maxSize);
    }
    // Utilitaire Image ---------------------------------------------------------------------------------------
}
