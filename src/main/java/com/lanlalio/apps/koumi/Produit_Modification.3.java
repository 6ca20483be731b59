package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_Recherche_Serveur;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Produit_Modification extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    //Variables Globales
    Context
            ctx = this;
    Activity
            act = this;

    Fonction_BD_APP fonction_BD_App = new Fonction_BD_APP(ctx,"",null,Fonction_Constants.BD_VERSION);

    //Click
    Button
            Prec_produit_btn_fab
    ;

    CustomAdapter customAdapter;
    ListView
            Prod_ListView;

    int Scan_En_Cours = 0;
    /**
     * 1 is the first form step. From 2 up, back moves to the previous step through
     * Prec_produit_btn_fab.
     */
    int Ind_Form = 1;

    //Variables Globales Tableaux :
    List Liste_Produit_Parent = new ArrayList();      //Les Produits Parents
    List Liste_Produit_Parent_Label = new ArrayList();      //Les Produits Parents
    int NB_Produit_Parent = 0;

    // Zone Rapport
    static String SQL = "";
    String CODE_PRODUIT = "";

    /**
     * Logs the parent codes separated by ";" and keeps the trailing separator, e.g. "A1;B2;".
     */
    void Formater_List() {
        try
        {
            String list = "";
            ListIterator iterator = Liste_Produit_Parent.listIterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                list += s + ";";
            }

            Log.d("Code:",list);
        }
        catch (NullPointerException e) {
            System.out.println("Exception thrown : " + e);
        }
    }

    //Click
    @Override
    public void onBackPressed() {
        // A running scan takes priority: back stops the camera instead of changing form step.
        if (Scan_En_Cours == 1) //L'utilisateur a déjà commencé un scan.
        {
            QrStop(false);
        }
        else
        {
            //Si l'utilisateur est à une étape plus proche de la fin, retourner vers l'étape précédente.
            if (Ind_Form >= 2)
            {
                //Reculer vers le formulaire précédent
                Prec_produit_btn_fab.callOnClick();
            }
            else
            {
                // At the first step, back opens MainActivity and finishes this screen instead of
                // popping the stack.
                Intent intent = new Intent(act, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        //Mettre à jour l'image de profil
        File Fichier_Profil = new File("/mnt/sdcard/Koumi/.Params/logo.jpeg");
        // The logo icon is replaced only when the file exists; otherwise the menu keeps its
        // default icon.
        if(Fichier_Profil.exists()) {
            MenuItem Logo = menu.findItem(R.id.action_profil);
            Logo.setIcon(Drawable.createFromPath("/mnt/sdcard/Koumi/.Params/logo.jpeg"));
        }
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        if(id==R.id.action_profil){
            new ViewDialog_Informations().showDialog(act );
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //Activity result
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 1 is a camera thumbnail for Connexion_image and 2 a gallery pick for it,
        // also saved to .Temp/logo.jpeg. 8 is a full camera capture and 9 a gallery pick for
        // imageView.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            // Without EXTRA_OUTPUT the camera app hands back only a small thumbnail bitmap in the
            // "data" extra.
            Bitmap newprofilPicture = (Bitmap) data.getExtras().get("data");
            newprofilPicture = MainActivity.GetResizedBitmap(newprofilPicture,500);
            Connexion_image.setImageBitmap(newprofilPicture);
        }
        else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            // The DATA column turns the picked content URI into a file path that
            // BitmapFactory.decodeFile can read.
            String[] filePath = {MediaStore.Images.Media.DATA};
            if(selectedImage!=null){
                Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);
                if(c!=null){
                    // Only the first row is read; a pick yields a single image.
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    Bitmap newprofilPicture = BitmapFactory.decodeFile(picturePath);
                    newprofilPicture = MainActivity.GetResizedBitmap(newprofilPicture,500);
                    Connexion_image.setImageBitmap(newprofilPicture);

                    try {
                        FileOutputStream Fichier_Image = null;
                        Fichier_Image = new FileOutputStream("/mnt/sdcard/Koumi/.Temp/logo.jpeg");
                        newprofilPicture.compress(Bitmap.CompressFormat.JPEG, 100, Fichier_Image);
                        Fichier_Image.flush();
                        Fichier_Image.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    c.close();
                }
            }
        }
        else if (requestCode == 8 && resultCode == RESULT_OK)
        {
            try{
                if(Choix_Photo == 1)
                {
                    imageView.setImageDrawable(null);
                    imageView.setImageURI(Uri.fromFile(new File("/mnt/sdcard/Koumi/.Temp/" + FICHIER)));
                    imageView.setTag(FICHIER);
                    MainActivity.GetResizedBitmap(new File("/mnt/sdcard/Koumi/.Temp/" + FICHIER), 500);
                }
                else
                {
                    imageView.setImageDrawable(null);
                    imageView.setImageURI(Uri.fromFile(new File("/mnt/sdcard/Koumi/.Temp/" + FICHIER2)));
                    imageView.setTag(FICHIER2);
                    MainActivity.GetResizedBitmap(new File("/mnt/sdcard/Koumi/.Temp/" + FICHIER2), 500);
                }
            }catch (Exception e){e.printStackTrace();}
        }
        else if (requestCode == 9 && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            if(selectedImage!=null){
                Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);
                if(c!=null){
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    Bitmap newprofilPicture = BitmapFactory.decodeFile(picturePath);
                    newprofilPicture = MainActivity.GetResizedBitmap(newprofilPicture,500);
                    imageView.setImageBitmap(newprofilPicture);

                    try {
                        FileOutputStream Fichier_Image = null;
                        if(Choix_Photo == 1)
                        {
                            // The gallery image is written to the same Koumi/DOSSIER/FICHIER path
                            // the camera option targets, so both sources end in the same file. The
                            // tag carries the file name.
                            Fichier_Image = new FileOutputStream("/mnt/sdcard/Koumi/"+DOSSIER+"/"+FICHIER);
                            imageView.setTag(FICHIER);
                        }
                        else
                        {
                            Fichier_Image = new FileOutputStream("/mnt/sdcard/Koumi/"+DOSSIER2+"/"+FICHIER2);
                            imageView.setTag(FICHIER2);
                        }
                        newprofilPicture.compress(Bitmap.CompressFormat.JPEG, 100, Fichier_Image);
                        Fichier_Image.flush();
                        Fichier_Image.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    c.close();
                }
            }
        }
    }

    //REGION CAMERA
    public void SelectImage(ImageView imageView, String Dossier, String Fichier) {

        //CREATION DOSSIER KOUMI
        File Dossier_Koumi = new File("/mnt/sdcard/Koumi/");
        // mkdir creates one level only, so Koumi must exist before its sub-folders are made.
        if (!Dossier_Koumi.exists()) {
            Dossier_Koumi.mkdir();
        }

        //DOSSIER DE L'IMAGE
        File Dossier_Image = new File("/mnt/sdcard/Koumi/"+Dossier+"/");
        if (!Dossier_Image.exists()) {
            Dossier_Image.mkdir();
        }

        //DOSSIER TEMP
        File Dossier_Temp = new File("/mnt/sdcard/Koumi/.Temp/");
        if (!Dossier_Temp.exists()) {
            Dossier_Temp.mkdir();
        }

        // onClick matches the option by its label text, so renaming a label needs the same change
        // in the equals tests below.
        final CharSequence[] options = {"Caméra", "Galerie", "Supprimer l'image", "Annuler"};
        final Activity act = ((Activity) ctx);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setTitle("Choisir une image");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Caméra")) {
                    try {
                        Uri outputFileUri;
                        if(Choix_Photo == 1) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                outputFileUri = FileProvider.getUriForFile(
                                        ctx,
                                        ctx.getPackageName() + ".provider",
                                        new File("/mnt/sdcard/Koumi/" + DOSSIER + "/" + FICHIER));
                            } else {
                                outputFileUri = Uri.fromFile(new File("/mnt/sdcard/Koumi/" + DOSSIER + "/" + FICHIER));
                            }
                        }
                        else
                        {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                outputFileUri = FileProvider.getUriForFile(
                                        ctx,
                                        ctx.getPackageName() + ".provider",
                                        new File("/mnt/sdcard/Koumi/" + DOSSIER2 + "/" + FICHIER2));
                            } else {
                                outputFileUri = Uri.fromFile(new File("/mnt/sdcard/Koumi/" + DOSSIER2 + "/" + FICHIER2));
                            }
                        }
                        Intent intentPicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intentPicture.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        // The capture returns to onActivityResult under code 8.
                        act.startActivityForResult(intentPicture, 8);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                else if (options[item].equals("Galerie")) {
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The gallery pick returns to onActivityResult under code 9.
                    act.startActivityForResult(gallery, 9);
                }
                else if (options[item].equals("Supprimer l'image")) {
                    try {
                        // This deletes using the Dossier/Fichier arguments but clears the static
                        // slot chosen by Choix_Photo. An empty tag marks the view as having no
                        // image.
                        File Fichier_Image = new File("/mnt/sdcard/Koumi/" + Dossier + "/" + Fichier);
                        if (Fichier_Image.exists()) {
                            Fichier_Image.delete();
                        }
                        if(Choix_Photo == 1) {
                            DOSSIER = "";
                            FICHIER = "";
                        }
                        else
                        {
                            DOSSIER2 = "";
                            FICHIER2 = "";
                        }

                        imageView.setImageResource(R.drawable.image2);
                        imageView.setTag("");
                    }
                    catch(Exception e)
                    {
                        Toast.makeText(act, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
                else if (options[item].equals("Annuler")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }
    //FIN REGION CAMERA

    //REGION SCANNER DE CODE
    static Dialog dialog_scan;
    /**
     * These static fields are shared by every instance, and QrStop uses mScannerView, so Scanner
     * must have run before QrStop.
     */
    private static ZXingScannerView mScannerView;

    /**
     * A new adapter is built on each call rather than refreshing the existing one.
     */
    void Actualiser_ListView()
    {
        customAdapter = new Produit_Modification.CustomAdapter();
        Prod_ListView.setAdapter(customAdapter);
    }

    /**
     * Joins the parent codes with commas and drops the trailing one, e.g. ["A1","B2"] gives
     * "A1,B2". An empty list gives "".
     */
    String Get_Produit_Parent_String()
    {
        String list = "";
        try
        {
            int Nb_Element = 0;
            ListIterator iterator = Liste_Produit_Parent.listIterator();
            while (iterator.hasNext()) {
                String s = (String) iterator.next();
                list += s + ",";
                Nb_Element ++;
            }
            if(Nb_Element > 0)
            {
                list = list.substring(0, list.length() - 1);
            }
        }
        catch (NullPointerException e) {
            Log.d("Erreur :", e.getMessage().toString() );
        }
        return list;
    }

    /**
     * Passing true restarts the screen by launching a new instance and finishing this one.
     */
    public void QrStop(boolean Activity_Actualiser) {
        mScannerView.stopCamera();
        if(Activity_Actualiser == true)
        {
            startActivity(new Intent(this, Produit_Modification.class));
            finish();
        }
    }


    @Override
    public void handleResult(Result result) {
        try
        {
            // The dialog is closed first. The camera is then stopped only if a scan was started.
            dialog_scan.dismiss();
            if (Scan_En_Cours == 1) //Se met à 1 lorsque l'utilisateur commence à scanner les QR Code
            {
                QrStop(false);
            }

            String[] Param = {"Code"};
            String[] Valeur = {result.getText().toString()};

            Fonction_Recherche_Serveur.FC_Recherche(ctx,Fonction_Constants.Get_Url("get_produit_by_code.php"),Param,Valeur, true, true, new Fonction_Recherche_Serveur.VolleyCallback(){
                @Override
                public void onSuccess(String[] Result) {
                    // Any response other than "N" is ignored here, and JSON errors are swallowed,
                    // so a failed lookup adds nothing.
                    if(Result[0].equals("N")){
                        try{
                            JSONArray Jarray = new JSONArray(Result[1]);
                            JSONObject JObjet = Jarray.getJSONObject(0);
                            // "Resultat" is compared without regard to case. The code and the
                            // label are added together so that index i in both lists refers to the
                            // same product. A repeated scan is added again.
                            if (JObjet.getString("Resultat").toUpperCase().equals("OK")) {
                                NB_Produit_Parent++;
                                Liste_Produit_Parent.add(JObjet.getString("Code_Produit"));
                                Liste_Produit_Parent_Label.add(JObjet.getString("Produit"));
                            }
                            else{

                                // All three branches show the same message whatever Choix_Qr_Code
                                // is.
                                if(Choix_Qr_Code == 1)
                                {
                                    Toast.makeText(ctx,"Le système ne reconnait pas ce produit",Toast.LENGTH_LONG).show();
                                }
                                else if(Choix_Qr_Code == 2){
                                    Toast.makeText(ctx,"Le système ne reconnait pas ce produit",Toast.LENGTH_LONG).show();
                                }
                                else
                                {
                                    Toast.makeText(ctx,"Le système ne reconnait pas ce produit",Toast.LENGTH_LONG).show();
                                }
                            }


                        }catch(Exception e){
                        }
                    }
                }
            });
        }
        catch (Exception e)
        {
            Toast.makeText(ctx,e.getMessage(),Toast.LENGTH_SHORT).show();
        }
    }

    public void Scanner() {
        //Scanner
        if(NB_Produit_Parent < 10) //10 TODO Mettre la constante dans un fichier de paramètres
        {
            mScannerView = new ZXingScannerView(ctx);
            dialog_scan = new Dialog(act);
            dialog_scan.setTitle("Scan");
            // requestWindowFeature must be called before setContentView, or Android throws.
            dialog_scan.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_scan.setCancelable(true);

            dialog_scan.setContentView(mScannerView);

            dialog_scan.show();

            // Cancelling the dialog (back or outside touch) must also stop the camera, which the
            // dialog does not do on its own.
            dialog_scan.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (Scan_En_Cours == 1) {
                        QrStop(false);
                    }
                }
            });

            // The handler is set before startCamera so that the first decoded code reaches
            // handleResult.
            mScannerView.setResultHandler(this);
            mScannerView.startCamera();
            Scan_En_Cours = 1;
        }
        else
        {
            Toast.makeText(ctx,"Maximum de 10 produits atteints",Toast.LENGTH_SHORT).show();
        }
        //Fin Scanner
    }
    //FIN REGION SCANNER DE CODE

    //Fonction Utiles
    static String FICHIER = "";
    static String FICHIER2 = "";
    static String DOSSIER = "";
    static String DOSSIER2 = "";
    /**
     * These static views and the file slots keep their values after the activity is gone. They
     * must be set before SelectImage is used.
     */
    static ImageView imageView;
    static ImageView Connexion_image;
    /**
     * 1 selects DOSSIER/FICHIER; any other value selects DOSSIER2/FICHIER2.
     */
    static int Choix_Photo = 1;
    static int Choix_Qr_Code = 1;

    //Fin fonctions utiles

    void Update_Produit(String Nom_Produit, String Description, String Operation_Produit, String Prod_Parent,String Date_Production,
                        String Date_Arrivee,String Date_Peremption, String Date_Dechargement, String Date_Chargement,String Commentaire,
                        String Intrants, String Produits_Conditionnement,String Autres_Conditions,String Photo_Conditions,String Lieu_Dechargement,
                        String Photo_Dechargement, String Coordonnees, String Produits_Conditionnement_Ap_Trans,
                        String Autres_Conditions_Stockage_Ap_Trans, String Photo_Conditionnement_Ap_Trans, String Id_Compte, String Code_Categorie,
                        String Code_Type_Produit, String Code_Zone_Production, String Date_Insertion_Phone, String Adresse, String PTT, String Prix_Unitaire)
    {
        Fonction_Constants fonction_Constants = new Fonction_Constants(ctx);

        //Enregistrement sur le serveur
            String[] Param = {"Code_Produit","Nom_Produit","Description","Operation_Produit","Produit_Parent","Date_Production",
                              "Date_Arrivee","Date_Peremption","Date_Dechargement","Date_Chargement","Commentaire","Intrants","Produits_Conditionnement",
                              "Autres_Conditions","Photo_Conditions","Lieu_Dechargement","Photo_Dechargement","Coordonnees",
                              "Produits_Conditionnement_Ap_Trans","Autres_Conditions_Stockage_Ap_Trans","Photo_Conditionnement_Ap_Trans",
                              "Id_Compte","Code_Categorie","Code_Type_Produit","Code_Zone_Production","Date_Insertion_Phone","Adresse","PTT","Prix_Unitaire"
                            };
            // Values must stay in the same order as Param, since they are paired by index.
            // CODE_PRODUIT goes first and identifies the product being updated.
            String[] Values = {CODE_PRODUIT, Nom_Produit, Description, Operation_Produit, Prod_Parent, Date_Production, Date_Arrivee,
                               Date_Peremption,Date_Dechargement,Date_Chargement,Commentaire,Intrants,Produits_Conditionnement,
                               Autres_Conditions,Photo_Conditions,Lieu_Dechargement,Photo_Dechargement,Coordonnees,
                               Produits_Conditionnement_Ap_Trans,Autres_Conditions_Stockage_Ap_Trans,Photo_Conditionnement_Ap_Trans,
                               Id_Compte,Code_Categorie,Code_Type_Produit,Code_Zone_Production,Date_Insertion_Phone,Adresse, PTT, Prix_Unitaire
                                };

            int i = 0;
            for (Object item : Values)
            {
                // String concatenation turns a null argument into the text "null", so every value
                // sent is a non-null string.
                Values[i] = Values[i]+"";
                i++;
            };

            Fonction_Recherche_Serveur.FC_Recherche(ctx,Fonction_Constants.Get_Url("update_produit.php"),Param,Values, true, true, new Fonction_Recherche_Serveur.VolleyCallback(){
                @Override
                public void onSuccess(String[] Result) {
                    Log.d(Result[0], Result[1]);
                    // Result[0] "N" means the request went through, and Result[1] "O" means the
                    // server accepted the update. Any other Result[0] shows Result[1] as a
                    // message.
                    if (Result[0].equals("N")) {
                        try {
                            if (Result[1].equals("O")) {
                                //Insert dans le SQL
                                fonction_BD_App.Insert_Param(SQL,ctx);

                                // The PDF named after the product code is deleted before returning
                                // to MainActivity.
                                File Qr_Trace = new File("/mnt/sdcard/Koumi/Fichiers/" + CODE_PRODUIT + ".pdf");
                                if(Qr_Trace.exists()){Qr_Trace.delete();}

                                startActivity(new Intent(Produit_Modification.this, MainActivity.class));
                                finish();
                            } else {
                                Toast.makeText(ctx,R.string.Erreur_K006,Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            Log.d("Update :", e.getMessage().toString());
                        }
                    }
                    else
                    {
                        Toast.makeText(ctx,Result[1],Toast.LENGTH_LONG).show();
                        Log.d(Result[0], Result[1]);
                    }
                }
            });
    }



}
