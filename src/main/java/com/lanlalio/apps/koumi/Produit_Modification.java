/*
 * Edits one stored PRODUIT record, found by the static Date_Insertion_Phone key, through a
 * step-by-step form. The static Operation value, set before the screen opens, decides which steps
 * and fields appear. onCreate loads the row into string fields, fills the views and spinners from
 * local tables, and wires Next and Previous buttons that show one layout of List_Layout at a time.
 * The last step compares the entries with the loaded values. If any differ, it prepares a local
 * UPDATE in SQL and sends the values through Update_Produit, which passes SQL on once the server
 * accepts.
 */
package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_GPS;
import Fonctions.Fonction_Permissions;
import Fonctions.Fonction_Recherche_Serveur;
import Fonctions.Fonctions_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;

import jp.wasabeef.richeditor.RichEditor;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that is also the ZXing result handler: Scanner registers this object with the scanner
 * view, so a decoded code arrives in handleResult. Most state lives in instance fields read by
 * anonymous listeners created in onCreate. Several fields are static, so Operation,
 * Date_Insertion_Phone, the photo slot and the prepared SQL outlive this instance and are seen by
 * an instance restarted through QrStop or the information dialog.
 */
public class Produit_Modification extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    /**
     * Both alias this. Code inside the anonymous listener classes uses them because this there
     * names the listener object. Field initialisers run in declaration order, so ctx is already
     * set when the helper objects further down are built with it.
     */
    Context ctx = this;
    Activity act = this;

    /**
     * Target view of the photo being chosen. Each photo click handler stores its own view here
     * before calling SelectImage, and onActivityResult writes the returned picture into whatever
     * view is stored at that moment. A second photo click before the first result arrives
     * therefore redirects that result to the second view.
     */
    static ImageView imageView;
    /**
     * Profile picture view of the information dialog. It is static because ViewDialog_Informations
     * is a static nested class and reaches only static members. onActivityResult request codes 1
     * and 2 draw into it, so the dialog must have been opened, which assigns it, before those
     * results arrive.
     */
    static ImageView Connexion_image;

    /**
     * One layout per form step, sized NB_Form in onCreate. The step on screen is
     * List_Layout[Ind_Form - 1]; each navigation hides every entry and then shows that one.
     */
    LinearLayout[] List_Layout;
    Button Prec_produit_btn_fab;
    Button Inserer_produit_btn_fab;
    /**
     * Assigned when ViewDialog_Produit_Parent opens. Actualiser_ListView sets a new adapter on it,
     * so a list rebuild works only after that dialog has been shown at least once.
     */
    ListView Prod_ListView;
    CustomAdapter customAdapter;
    //Spinner
    Spinner spinner_Zone_Prod_Id;

    /**
     * Photo slot selector shared by SelectImage and onActivityResult: 1 uses DOSSIER and FICHIER,
     * any other value uses DOSSIER2 and FICHIER2. Each photo click handler sets it before opening
     * the picker; the handlers for the second photo of transport and transformation set 2.
     */
    static int Choix_Photo = 1;
    /**
     * Set to 2 by the transformation scan button and to 3 by the commercialisation one; the
     * transport scan button does not touch it. Being static, it keeps a value set in an earlier
     * instance. handleResult branches on it, and each branch shows the same unknown-product
     * message.
     */
    static int Choix_Qr_Code = 1;
    /**
     * 1 while the scanner camera runs, 0 otherwise. Scanner sets it after starting the camera and
     * QrStop clears it. onBackPressed, handleResult and the scan dialog's cancel listener read it
     * to decide whether the camera must be stopped.
     */
    int Scan_En_Cours = 0;
    /**
     * Number of steps of the current operation: 4 for production and commercialisation, 5 for
     * transport, 6 for transformation. It stays 0 when Operation matches none of the four names.
     */
    int NB_Form = 0;
    /**
     * 1-based index of the step on screen. Next raises it up to NB_Form, Previous lowers it, and
     * each operation's last-step case in the Next handler submits instead of advancing. Example:
     * during transport, 3 shows List_Layout[2] and the toolbar title reads 3/5.
     */
    int Ind_Form = 1;

    //GLOBALE VARIABLE DE FONCTION
    static String DOSSIER = "";
    /**
     * Folder and file name of the second photo slot (transport unloading photo,
     * post-transformation packaging photo), mirroring DOSSIER and FICHIER. When both are non-empty
     * at submit, the final step renames the file named by the view's tag from this folder into
     * .Params. SelectImage's delete option empties both.
     */
    static String DOSSIER2 = "";
    /**
     * File name for the first slot, generated on each photo click as prd_<account id>_<date and
     * time to the second>.jpeg, with DOSSIER set to .Temp. The camera writes to this name and
     * onActivityResult copies it into the view's tag. The final step moves the file only when both
     * DOSSIER and FICHIER are non-empty.
     */
    static String FICHIER = "";
    static String FICHIER2 = "";
    /**
     * Local UPDATE statement prepared by the last step and held here until Update_Produit's server
     * callback passes it to Insert_Param. It is assigned only at submit and consumed only after a
     * successful server reply, so a refused update leaves the local record untouched.
     */
    static String SQL = "";
    /**
     * Comment HTML handed to every rich editor through LoadParams and read at submit as the
     * comment value for every operation. It starts as the loaded Commentaire. The final step takes
     * whatever this field holds at that moment, not text read from an editor view.
     */
    public static String WYSIWYG_HTML = "";

    /**
     * Parallel id and label arrays for the spinners. Index 0 holds an empty id with a prompt
     * label; index k holds row k-1 of the query. A spinner's selected position indexes the id
     * array, so ids and labels must be rebuilt together whenever an adapter is replaced, as the
     * group listeners do.
     */
    String Liste_Zone_Id [];
    String Liste_Zone_Nom [];
    String Liste_Groupe_Cat_Id [];
    String Liste_Groupe_Cat_Nom [];
    String Liste_Cat_Id [];
    String Liste_Cat_Nom [];
    String Liste_Type_Prod_Id [];
    String Liste_Type_Prod_Nom [];

    /**
     * Codes of parent products and their display labels, kept index-aligned. Entries are added to
     * both lists together, when loading the stored record or after a successful scan, and removed
     * together by the list dialog. Get_Produit_Parent_String joins the codes for storage.
     */
    List Liste_Produit_Parent       = new ArrayList();
    List Liste_Produit_Parent_Label = new ArrayList();
    /**
     * Count kept alongside the list size. The final steps read it to decide whether to join the
     * parent codes, and Scanner refuses new scans once it reaches 10.
     */
    int NB_Produit_Parent= 0;

    /**
     * Operation type that selects the form: PRODUCTION, TRANSPORTATION, TRANSFORMATION or
     * COMMERCIALISATION. It is static and not assigned in this class, so the caller must set it
     * before the activity starts. onCreate and the Next handler both branch on it by exact text.
     */
    static String Operation;

    //CATEGORIE
    String CODE_CATEGORIE = "";
    /**
     * The category, product type and zone codes loaded from the record. They preselect spinners
     * through indexOf on the mirrored id lists, and they are compared with the submitted ids to
     * decide whether anything changed.
     */
    String CODE_TYPE_PRODUIT = "";
    String CODE_ZONE_PRODUCTION="";

    /**
     * Scanner view and its dialog, created anew by each Scanner call. They are static and read by
     * QrStop and handleResult, which therefore rely on Scanner having run; the callers check
     * Scan_En_Cours before calling QrStop.
     */
    private static ZXingScannerView mScannerView;
    static Dialog dialog_scan;

    //FORMULAIRES
    String NOMouSOCIETE = "";
    /**
     * Values read from the record in onCreate. They fill the form and are the baseline of the
     * no-change test at submit. CODE_PRODUIT is also sent as the first server parameter, naming
     * the product to update.
     */
    String CODE_PRODUIT = "";
    String NOM_PRODUIT = "";
    String PRODUIT_PARENT = "";
    String DATE_PRODUCTION = "";
    String DATE_PEREMPTION = "";
    String DATE_DECHARGEMENT = "";
    String DATE_CHARGEMENT = "";
    String COMMENTAIRE = "";
    String INTRANTS = "";
    String PRODUITS_CONDITIONNEMENT = "";
    String AUTRES_CONDITIONS = "";
    String PHOTO_CONDITIONS = "";
    String LIEU_DECHARGEMENT = "";
    String PHOTO_DECHARGEMENT = "";
    String PRIX_UNITAIRE = "";
    /**
     * Read from the PTT column of the record; the form's PTT field is compared with it at submit.
     */
    String PTTC = "";
    /**
     * Stored as two numbers joined by a comma. The transport form splits it into the latitude and
     * longitude fields, and the final transport step joins the two fields back with a comma.
     */
    String COORDONNEES = "";

    /**
     * Post-transformation packaging values, loaded from the record and used only by the
     * transformation form.
     */
    String PRODUITS_CONDITIONNEMENT_AP_TRANS = "";
    String AUTRES_CONDITIONS_STOCKAGE_AP_TRANS = "";
    String PHOTO_CONDITIONNEMENT_AP_TRANS = "";

    /**
     * Static key of the record being edited, set by the caller before start. The SELECT in
     * onCreate, the four prepared UPDATE statements and the server call all identify the record by
     * it.
     */
    static String Date_Insertion_Phone;

    //Objet
    Fonction_Permissions fonction_permissions= new Fonction_Permissions(this,this);
    /**
     * Parameter store, read here for the account name, identifier, licence type and the stored LT
     * and LG coordinates. Fonction_BD_APP answers the queries on the application tables. Both are
     * built during field initialisation with ctx.
     */
    Fonction_BD_Params fonction_BD_Params = new Fonction_BD_Params(ctx,"",null, Fonction_Constants.BD_VERSION);
    Fonction_BD_APP fonction_BD_App       = new Fonction_BD_APP(ctx,"",null, Fonction_Constants.BD_VERSION);
    Fonctions_2 fonctions = new Fonctions_2(ctx,act);

    /**
     * Sets up the whole screen. If no record matches the key, the row loop never runs: no
     * operation container is made visible and the step buttons stay unwired. An exception anywhere
     * in the loading block ends setup with its message shown as a toast.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produit_insertion);

        // The title is cleared here; the branch matching Operation later sets it to the step
        // counter, such as 1/4.
        Toolbar mainToolbar = (Toolbar) findViewById(R.id.toolbar);
        mainToolbar.setTitle("");
        mainToolbar.setSubtitle("Version de test");
        setSupportActionBar(mainToolbar);
        mainToolbar.setLogo(R.mipmap.ic_launcher);

        /******** Appel de la fonction qui liste toutes les permissions requises *********/
        fonction_permissions.ALL_PERMISSION();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        //Dossiers de l'application//
        try
        {
            // mkdir creates one level only, so the Koumi folder is created before its three
            // subfolders, and the checks run in that order. .Params receives the kept photos and
            // the logo, .Temp the photos taken while editing, and Fichiers holds the per-product
            // PDF that Update_Produit deletes after a successful update.
            File folder = new File("/mnt/sdcard/Koumi/");
            File params = new File("/mnt/sdcard/Koumi/.Params/");
            File fichiers = new File("/mnt/sdcard/Koumi/Fichiers/");
            File temp = new File("/mnt/sdcard/Koumi/.Temp/");
            if (!folder.exists()) {
                folder.mkdir();
            }
            if (!params.exists()) {
                params.mkdir();
            }
            if (!fichiers.exists()) {
                fichiers.mkdir();
            }
            if (!temp.exists()) {
                temp.mkdir();
            }
        }
        catch (Exception e)
        {
            // A failure here only shows a toast; the rest of onCreate still runs.
            Toast.makeText(ctx,"Création du dossier de l'application impossible", Toast.LENGTH_SHORT).show();
        }

        /******************* GPS *************************************/
        new Fonction_GPS(act,act);

        try {

            // Licence type "1" uses the account name and surname; any other value uses the company
            // acronym. The result only pre-fills the company field, which step 1 requires to be
            // non-empty.
            if(fonction_BD_Params.Get_Parametre("TYPE_LICENCE").equals("1"))
            {NOMouSOCIETE= fonction_BD_Params.Get_Parametre("NOM_COMPTE")+" "+fonction_BD_Params.Get_Parametre("PRENOMS_COMPTE");}
            else
            {NOMouSOCIETE= fonction_BD_Params.Get_Parametre("SIGLE_COMPAGNIE");}

            // Every PRODUIT row whose Date_Insertion_Phone equals the static key, inserted between
            // quotes in the query text. The whole form setup sits inside the row loop, so with one
            // row it runs once; with more rows it runs again, and the later row's values win.
            Cursor cc = fonction_BD_App.Get_Info("SELECT * FROM PRODUIT WHERE (Date_Insertion_Phone = '" + Date_Insertion_Phone + "')",ctx);

            // With zero rows the loop is skipped and the cursor is simply closed.
            if ((cc.getCount()) > 0) {
                while (cc.moveToNext())
                {
                    CODE_PRODUIT=cc.getString(cc.getColumnIndex("Code_Produit"));
                    NOM_PRODUIT=cc.getString(cc.getColumnIndex("Nom_Produit"));
                    PRODUIT_PARENT=cc.getString(cc.getColumnIndex("Produit_Parent"));
                    DATE_PRODUCTION=cc.getString(cc.getColumnIndex("Date_Production"));
                    DATE_PEREMPTION=cc.getString(cc.getColumnIndex("Date_Peremption"));
                    DATE_DECHARGEMENT=cc.getString(cc.getColumnIndex("Date_Dechargement"));
                    DATE_CHARGEMENT=cc.getString(cc.getColumnIndex("Date_Chargement"));
                    COMMENTAIRE=cc.getString(cc.getColumnIndex("Commentaire"));
                    INTRANTS=cc.getString(cc.getColumnIndex("Intrants"));
                    PRODUITS_CONDITIONNEMENT=cc.getString(cc.getColumnIndex("Produits_Conditionnement"));
                    AUTRES_CONDITIONS=cc.getString(cc.getColumnIndex("Autres_Conditions"));
                    PHOTO_CONDITIONS=cc.getString(cc.getColumnIndex("Photo_Conditions"));
                    LIEU_DECHARGEMENT=cc.getString(cc.getColumnIndex("Lieu_Dechargement"));
                    PHOTO_DECHARGEMENT=cc.getString(cc.getColumnIndex("Photo_Dechargement"));
                    PRIX_UNITAIRE=cc.getString(cc.getColumnIndex("Prix_Unitaire"));
                    PTTC=cc.getString(cc.getColumnIndex("PTT"));
                    COORDONNEES=cc.getString(cc.getColumnIndex("Coordonnees"));
                    PRODUITS_CONDITIONNEMENT_AP_TRANS=cc.getString(cc.getColumnIndex("Produits_Conditionnement_Ap_Trans"));
                    AUTRES_CONDITIONS_STOCKAGE_AP_TRANS=cc.getString(cc.getColumnIndex("Autres_Conditions_Stockage_Ap_Trans"));
                    PHOTO_CONDITIONNEMENT_AP_TRANS=cc.getString(cc.getColumnIndex("Photo_Conditionnement_Ap_Trans"));
                    CODE_CATEGORIE=cc.getString(cc.getColumnIndex("Code_Categorie"));
                    CODE_TYPE_PRODUIT=cc.getString(cc.getColumnIndex("Code_Type_Produit"));
                    CODE_ZONE_PRODUCTION=cc.getString(cc.getColumnIndex("Code_Zone_Production"));
                    // The stored comment seeds the shared HTML field before the four rich editors
                    // are loaded, so each editor starts from the stored comment.
                    WYSIWYG_HTML = COMMENTAIRE;


                // Lists every category that shares a group with the product's category: the inner
                // select finds that category's group, and the join returns all CATEGORIE rows of
                // that group. Example: if category 12 belongs to group 3, the cursor holds all
                // families of group 3. CODE_CATEGORIE is inserted unquoted, so it must be numeric
                // text. This cursor feeds the family spinner of whichever branch runs.
                Cursor categorie= fonction_BD_App.Get_Info("SELECT CATEGORIE.* FROM (SELECT CATEGORIE.Code_Categorie, CATEGORIE.Code_Groupe_Categorie FROM CATEGORIE INNER JOIN GROUPE_CATEGORIE ON (CATEGORIE.Code_Groupe_Categorie = GROUPE_CATEGORIE.Code_Groupe_Categorie) WHERE (CATEGORIE.Code_Categorie = "+CODE_CATEGORIE+"))T1 INNER JOIN CATEGORIE ON (T1.Code_Groupe_Categorie = CATEGORIE.Code_Groupe_Categorie)",ctx);
                // Production records carry no parent products; the other operations load the
                // stored comma list into the parent lists.
                if(Operation.equals("PRODUCTION") == false)
                {
                    if(PRODUIT_PARENT.equals("") == false)
                    {
                        // Reads the format written by Get_Produit_Parent_String. Example: "A12,
                        // B7" splits into "A12" and " B7", stored trimmed as codes A12 and B7 with
                        // labels "Produit : A12" and "Produit : B7", and the count becomes 2. An
                        // empty stored value leaves both lists empty.
                        String[] tab_Parent = PRODUIT_PARENT.split(",");

                        for (int i = 0; i < tab_Parent.length; i++) {
                            Liste_Produit_Parent.add(i, tab_Parent[i].trim());
                            Liste_Produit_Parent_Label.add(i,"Produit : " + tab_Parent[i].trim());
                        }
                        NB_Produit_Parent = tab_Parent.length;
                    }
                }

                // Views of all four operations are looked up in the single layout
                // produit_insertion; only the container of the current operation is made visible
                // further down.
                final EditText editText_Nom_Prod_Id = (EditText) findViewById(R.id.editText_Nom_Prod_Id);
                spinner_Zone_Prod_Id= (Spinner) findViewById(R.id.spinner_Zone_Prod_Id);
                final ImageButton image_btn_ajout_zone = (ImageButton) findViewById(R.id.image_btn_ajout_zone);

                final EditText editText_NomPrd_Prod_Id = (EditText) findViewById(R.id.editText_NomPrd_Prod_Id);
                final Spinner spinner_Gr_Cat_Prod_Cat= (Spinner) findViewById(R.id.spinner_Gr_Cat_Prod_Cat);
                final Spinner spinner_Cat_Prod_Cat= (Spinner) findViewById(R.id.spinner_Cat_Prod_Cat);

                final EditText editText_Intrans_Prod_Prod = (EditText) findViewById(R.id.editText_Intrans_Prod_Prod);
                final EditText editText_Date_Prod_Prod = (EditText) findViewById(R.id.editText_Date_Prod_Prod);
                final ImageButton imageBtn_DatePicker_Prod_Prod = (ImageButton) findViewById(R.id.image_btn_DatePicker_Prod_Prod);

                final EditText editText_Cond_Prod_Cond = (EditText) findViewById(R.id.editText_Cond_Prod_Cond);
                final EditText editText_Stock_Prod_Cond = (EditText) findViewById(R.id.editText_Stock_Prod_Cond);
                // An empty tag means no photo. The final step uses a view's tag as the stored
                // photo value, so a view with no stored and no new picture yields an empty string.
                final ImageView image_Stock_Prod_Cond = (ImageView) findViewById(R.id.image_Stock_Prod_Cond); image_Stock_Prod_Cond.setTag("");



                //Bloc Commentaire en RichBox********************************************************
                View viewKey = findViewById(R.id.editText_Comment_Prod_Comment);
                RichEditor mEditor_ProdComment = (RichEditor) viewKey.findViewById(R.id.rich_editor);
                Fonctions_2.RichTextBox_Modification  richtextboxr_ModifModif = new Fonctions_2.RichTextBox_Modification ();
                // The same HTML goes to the editor of every operation, although only one
                // operation's container becomes visible.
                richtextboxr_ModifModif.LoadParams(viewKey, WYSIWYG_HTML);

                // Opens the zone dialog; after a successful save that dialog rebuilds the zone
                // spinner itself.
                image_btn_ajout_zone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View clickedView)
                    {
                        new ViewDialog_Zone_Production().showDialog(act);
                    }
                });

                //Transport//
                final EditText editText_Compagnie_Transp_Id = (EditText) findViewById(R.id.editText_Compagnie_Transp_Id);
                final EditText editText_NomPrd_Transp_Id = (EditText) findViewById(R.id.editText_NomPrd_Transp_Id);
                final Spinner spinner_Gr_Cat_Transp_Cat= (Spinner) findViewById(R.id.spinner_Gr_Cat_Transp_Cat);
                final Spinner spinner_Cat_Transp_Cat= (Spinner) findViewById(R.id.spinner_Cat_Transp_Cat);

                final EditText editText_DateE_Transp_Enl = (EditText) findViewById(R.id.editText_DateE_Transp_Enl);
                final ImageButton imageBtn_DatePicker_Transp_Enl = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transp_Enl);
                final EditText editText_PTT_Transp_Enl = (EditText) findViewById(R.id.editText_PTT_Transp_Enl);
                final Button btn_Qr_Code_Transp_Enl = (Button) findViewById(R.id.image_btn_Qr_Code_Transp_Enl);
                final Button btn_Qr_Code_Liste_Transp_Enl = (Button) findViewById(R.id.image_btn_Qr_Code_Liste_Transp_Enl);


                final EditText editText_Cond_Transp_Cond = (EditText) findViewById(R.id.editText_Cond_Transp_Cond);
                final EditText editText_Stock_Transp_Cond = (EditText) findViewById(R.id.editText_Stock_Transp_Cond);
                final ImageView image_Stock_Transp_Cond = (ImageView) findViewById(R.id.image_Stock_Transp_Cond); image_Stock_Transp_Cond.setTag("");

                final EditText editText_DateD_Transp_Dech = (EditText) findViewById(R.id.editText_DateD_Transp_Dech);
                final ImageButton imageBtn_DatePicker_Transp_Dech = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transp_Dech);

                final EditText editText_Lieu_Transp_Dech = (EditText) findViewById(R.id.editText_Lieu_Transp_Dech);
                final EditText editText_Lieu_Lat_Transp_Dech = (EditText) findViewById(R.id.editText_Lieu_Lat_Transp_Dech);
                final EditText editText_Lieu_Long_Transp_Dech = (EditText) findViewById(R.id.editText_Lieu_Long_Transp_Dech);
                final ImageView image_Dech_Transp_Dech = (ImageView) findViewById(R.id.image_Dech_Transp_Dech); image_Dech_Transp_Dech.setTag("");
                final ImageButton imageBtn_Lieu_Pos_Transp_Dech = (ImageButton) findViewById(R.id.image_btn_Lieu_Pos_Transp_Dech);

                //Bloc Commentaire en RichBox********************************************************
                View viewKeyTrans = findViewById(R.id.editText_Comment_Transp_Comment);
                RichEditor mEditor_TransComment = (RichEditor) viewKeyTrans.findViewById(R.id.rich_editor);
                Fonctions_2.RichTextBox_Modification  richtextboxr_ModifTrans = new Fonctions_2.RichTextBox_Modification ();
                richtextboxr_ModifTrans.LoadParams(viewKeyTrans, WYSIWYG_HTML);

                //Transformation//
                final EditText editText_Compagnie_Transf_Id = (EditText) findViewById(R.id.editText_Compagnie_Transf_Id);
                final EditText editText_NomPrd_Transf_Id = (EditText) findViewById(R.id.editText_NomPrd_Transf_Id);
                final Spinner spinner_Gr_Cat_Transf_Cat= (Spinner) findViewById(R.id.spinner_Gr_Cat_Transf_Cat);
                final Spinner spinner_Cat_Transf_Cat= (Spinner) findViewById(R.id.spinner_Cat_Transf_Cat);
                final Spinner spinner_Cat_Transf_Type= (Spinner) findViewById(R.id.spinner_Cat_Transf_Type);

                final EditText editText_DateR_Transf_Rec = (EditText) findViewById(R.id.editText_DateR_Transf_Rec);
                final ImageButton imageBtn_DatePicker_Transf_Rec = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transf_Rec);
                final EditText editText_PTT_Transf_Rec = (EditText) findViewById(R.id.editText_PTT_Transf_Rec);
                final Button btn_Qr_Code_Transf_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Transf_Rec);
                final Button btn_Qr_Code_Liste_Transf_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Liste_Transf_Rec);

                final EditText editText_Cond_Transf_Cond = (EditText) findViewById(R.id.editText_Cond_Transf_Cond);
                final EditText editText_Stock_Transf_Cond = (EditText) findViewById(R.id.editText_Stock_Transf_Cond);
                final ImageView image_Stock_Transf_Cond = (ImageView) findViewById(R.id.image_Stock_Transf_Cond); image_Stock_Transf_Cond.setTag("");

                final EditText editText_Intrans_Transf_Prod = (EditText) findViewById(R.id.editText_Intrans_Transf_Prod);
                final EditText editText_Date_Transf_Prod = (EditText) findViewById(R.id.editText_Date_Transf_Prod);
                final ImageButton imageBtn_DatePicker_Transf_Prod = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transf_Prod);

                final EditText editText_DateP_Transf_Prod = (EditText) findViewById(R.id.editText_DateP_Transf_Prod);
                final ImageButton imageBtn_DatePickerP_Transf_Prod = (ImageButton) findViewById(R.id.image_btn_DatePickerP_Transf_Prod);

                final EditText editText_Cond_Transf_Cond_Ap = (EditText) findViewById(R.id.editText_Cond_Transf_Cond_Ap);
                final EditText editText_Stock_Transf_Cond_Ap = (EditText) findViewById(R.id.editText_Stock_Transf_Cond_Ap);
                final ImageView image_Stock_Transf_Cond_Ap = (ImageView) findViewById(R.id.image_Stock_Transf_Cond_Ap); image_Stock_Transf_Cond_Ap.setTag("");

                //Bloc Commentaire en RichBox********************************************************
                View viewKeyTransf = findViewById(R.id.editText_Comment_Transf_Comment);
                RichEditor mEditor_TransfComment = (RichEditor) viewKeyTransf.findViewById(R.id.rich_editor);
                Fonctions_2.RichTextBox_Modification  richtextboxr_ModifTransf = new Fonctions_2.RichTextBox_Modification ();
                richtextboxr_ModifTransf.LoadParams(viewKeyTransf, WYSIWYG_HTML);

                //Commercialisation//
                final EditText editText_Compagnie_Com_Id = (EditText) findViewById(R.id.editText_Compagnie_Com_Id);
                final EditText editText_NomPrd_Com_Id = (EditText) findViewById(R.id.editText_NomPrd_Com_Id);
                final EditText editText_Prix_Unit_Com_Id = (EditText) findViewById(R.id.editText_Prix_Unit_Com_Id);
                final Spinner spinner_Gr_Cat_Com_Cat= (Spinner) findViewById(R.id.spinner_Gr_Cat_Com_Cat);
                final Spinner spinner_Cat_Com_Cat= (Spinner) findViewById(R.id.spinner_Cat_Com_Cat);
                final Spinner spinner_Cat_Com_Type= (Spinner) findViewById(R.id.spinner_Cat_Com_Type);

                final EditText editText_DateR_Com_Rec = (EditText) findViewById(R.id.editText_DateR_Com_Rec);
                final ImageButton imageBtn_DatePicker_Com_Rec = (ImageButton) findViewById(R.id.image_btn_DatePicker_Com_Rec);
                final EditText editText_PTT_Com_Rec = (EditText) findViewById(R.id.editText_PTT_Com_Rec);
                final Button btn_Qr_Code_Com_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Com_Rec);
                final Button btn_Qr_Code_Liste_Com_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Liste_Com_Rec);

                final EditText editText_DateP_Com_Prod = (EditText) findViewById(R.id.editText_DateP_Com_Prod);
                final ImageButton imageBtn_DatePickerP_Com_Prod = (ImageButton) findViewById(R.id.image_btn_DatePickerP_Com_Prod);

                final EditText editText_Cond_Com_Cond = (EditText) findViewById(R.id.editText_Cond_Com_Cond);
                final EditText editText_Stock_Com_Cond = (EditText) findViewById(R.id.editText_Stock_Com_Cond);
                final ImageView image_Stock_Com_Cond = (ImageView) findViewById(R.id.image_Stock_Com_Cond);image_Stock_Com_Cond.setTag("");

                //Bloc Commentaire en RichBox********************************************************
                View viewKeyCom = findViewById(R.id.editText_Comment_Com_Comment);
                RichEditor mEditor_ComComment = (RichEditor) viewKeyCom.findViewById(R.id.rich_editor);
                Fonctions_2.RichTextBox_Modification  richtextboxr_ModifCom = new Fonctions_2.RichTextBox_Modification ();
                richtextboxr_ModifCom.LoadParams(viewKeyCom, WYSIWYG_HTML);

                ///////// ***** Boutons Suivant et Précédent *****//////////////////////////////
                Prec_produit_btn_fab=(Button) findViewById(R.id.prec_produit_btn_fab);
                Inserer_produit_btn_fab=(Button) findViewById(R.id.inserer_produit_btn_fab);

                ////////////////////Remplissage Simultané des Listes Déroulantes/////Type d'Opérations//////////
                if(Operation.equals("PRODUCTION"))
                {
                    // Production has four steps: identity, production data, packaging and comment.
                    // Ind_Form starts at 1, so the title first reads 1/4.
                    NB_Form=4;
                    List_Layout=new LinearLayout[NB_Form];
                    mainToolbar.setTitle(Ind_Form+"/"+NB_Form);


                    RelativeLayout rel_lay_Production=(RelativeLayout) findViewById(R.id.rel_lay_Production);
                    // Only the current operation's container is made visible; the others keep the
                    // visibility given in the layout.
                    rel_lay_Production.setVisibility(View.VISIBLE);

                    LinearLayout Id_Prod = (LinearLayout) findViewById(R.id.ll_Prod_Id);
                    LinearLayout Cat_Prod = (LinearLayout) findViewById(R.id.ll_Prod_Prod);
                    LinearLayout Cat_Cond = (LinearLayout) findViewById(R.id.ll_Prod_Cond);
                    LinearLayout Gr_Comment = (LinearLayout) findViewById(R.id.ll_Comment_Prod);

                    // Array order is step order: step n shows List_Layout[n-1].
                    List_Layout[0]=Id_Prod; List_Layout[1]=Cat_Prod;   List_Layout[2]=Cat_Cond; List_Layout[3]=Gr_Comment;

                    editText_NomPrd_Prod_Id.setText(NOM_PRODUIT);
                    editText_Nom_Prod_Id.setText(NOMouSOCIETE);

                    Cursor zone= fonction_BD_App.Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Code_Zone_Production <> 0",ctx);
                    // Each array gets one extra slot for the prompt at index 0, and Liste_Id_Test
                    // mirrors the ids so the stored zone can be located by indexOf. Example: zones
                    // 5 and 8 give ids "", "5", "8"; a stored zone "8" selects position 2, while a
                    // code not in the list gives -1 and leaves the prompt selected. Zone code 0 is
                    // excluded by the query.
                    int count = 0; Liste_Zone_Id= new String[zone.getCount()+1]; Liste_Zone_Nom= new String[zone.getCount()+1];
                    List Liste_Id_Test= new ArrayList();
                    Liste_Id_Test.add(count, ""); Liste_Zone_Id[count]=""; Liste_Zone_Nom[count]="Sélectionner une zone de production"; count++;

                    while(zone.moveToNext()) {
                        Liste_Zone_Id[count]=zone.getString(zone.getColumnIndex("Code_Zone_Production"));
                        Liste_Id_Test.add(count, zone.getString(zone.getColumnIndex("Code_Zone_Production")));

                        Liste_Zone_Nom[count]=zone.getString(zone.getColumnIndex("Nom_Zone_Production"));
                        count++;
                    }
                    zone.close();

                    ArrayAdapter<String> adapter_spinner_Zone=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Zone_Nom);
                    adapter_spinner_Zone.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Zone_Prod_Id.setAdapter(adapter_spinner_Zone);

                    int indice_list_id_test= Liste_Id_Test.indexOf(CODE_ZONE_PRODUCTION);
                    if(indice_list_id_test >= 0){spinner_Zone_Prod_Id.setSelection(indice_list_id_test);}

                    // Only groups whose Operation_Produit equals the current operation are
                    // offered; Liste_Id_Test2 mirrors their ids for preselection.
                    Cursor groupe_categorie= fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE WHERE (Operation_Produit = '"+Operation+"')",ctx);
                    Liste_Groupe_Cat_Id= new String[groupe_categorie.getCount()+1]; Liste_Groupe_Cat_Nom= new String[groupe_categorie.getCount()+1];
                    Liste_Groupe_Cat_Id[0]="";Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie";
                    int count2 = 0; List Liste_Id_Test2= new ArrayList(); Liste_Id_Test2.add(count2, "");
                    count2=1;
                    while(groupe_categorie.moveToNext()) {
                        Liste_Groupe_Cat_Id[count2]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie"));
                        Liste_Id_Test2.add(count2, groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie")));
                        Liste_Groupe_Cat_Nom[count2]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Nom_Groupe_Categorie"));
                        count2++;
                    }
                    groupe_categorie.close();

                    ArrayAdapter<String> adapter_spinner_Gr_Cat_Prod=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Groupe_Cat_Nom);
                    adapter_spinner_Gr_Cat_Prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Gr_Cat_Prod_Cat.setAdapter(adapter_spinner_Gr_Cat_Prod);
                    ///////////////////////Convenance Spinner Catégorie///////////////////////////
                    Liste_Cat_Id= new String[categorie.getCount()+1]; Liste_Cat_Nom= new String[categorie.getCount()+1];
                    Liste_Cat_Id[0]="";Liste_Cat_Nom[0]="Sélectionner une famille";
                    int count3 = 0; List Liste_Id_Test3= new ArrayList();
                    Liste_Id_Test3.add(count3, "");count3=1;
                    while(categorie.moveToNext())
                    {
                        Liste_Cat_Id[count3]=categorie.getString(categorie.getColumnIndex("Code_Categorie"));
                        Liste_Id_Test3.add(count3, categorie.getString(categorie.getColumnIndex("Code_Categorie")));

                        Liste_Cat_Nom[count3]=categorie.getString(categorie.getColumnIndex("Nom_Categorie"));
                        if(count3 == 1)
                        {

                            int indice_list_id_test3= Liste_Id_Test2.indexOf(categorie.getString(categorie.getColumnIndex("Code_Groupe_Categorie")));
                            if(indice_list_id_test3 >= 0){spinner_Gr_Cat_Prod_Cat.setSelection(indice_list_id_test3);}
                        }
                        count3++;
                    }

                    ArrayAdapter<String> adapter_spinner_Cat_Prod=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Cat_Nom);
                    adapter_spinner_Cat_Prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Cat_Prod_Cat.setAdapter(adapter_spinner_Cat_Prod);
                    // Selects the stored family; if it is not in the list, the prompt stays
                    // selected and step 1 asks for a family.
                    int indice_list_id_test3= Liste_Id_Test3.indexOf(CODE_CATEGORIE);
                    if(indice_list_id_test3 >= 0){
                        spinner_Cat_Prod_Cat.setSelection(indice_list_id_test3);
                    }

                    ///////////////////L'écouteur pour le spinner catégorie Prod//////////
                    new Handler().postDelayed(new Runnable() {
                        public void run()
                        {

                            spinner_Gr_Cat_Prod_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                            {

                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    // A real group reloads the family arrays and adapter from
                                    // CATEGORIE; the new adapter starts on the prompt, so a family
                                    // must be chosen again. Liste_Cat_Id is replaced together with
                                    // the labels, keeping the position lookup at submit aligned
                                    // with the shown list. Choosing the prompt disables the family
                                    // spinner.
                                    if(position> 0)
                                    {

                                        spinner_Cat_Prod_Cat.setEnabled(true);

                                        // The group id is appended unquoted, so it must be numeric
                                        // text.
                                        Cursor categorie2= fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = "+Liste_Groupe_Cat_Id[position],ctx);

                                        Liste_Cat_Id= new String[categorie2.getCount()+1]; Liste_Cat_Nom= new String[categorie2.getCount()+1];
                                        Liste_Cat_Id[0]=""; Liste_Cat_Nom[0]="Sélectionner une famille";
                                        int count = 1;
                                        while(categorie2.moveToNext()) {
                                            Liste_Cat_Id[count]=categorie2.getString(categorie2.getColumnIndex("Code_Categorie"));
                                            Liste_Cat_Nom[count]=categorie2.getString(categorie2.getColumnIndex("Nom_Categorie"));
                                            count++;
                                        }
                                        categorie2.close();
                                        ArrayAdapter<String> adapter_spinner_Cat_Prod=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Cat_Nom);
                                        adapter_spinner_Cat_Prod.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        spinner_Cat_Prod_Cat.setAdapter(adapter_spinner_Cat_Prod);
                                    }
                                    else
                                    {spinner_Cat_Prod_Cat.setEnabled(false);}
                                }

                                public   void   onNothingSelected(AdapterView<?> parent)
                                {}


                            });
                        }
                    }, 2000);


                    // Production date and inputs come straight from the record; the date field is
                    // filled by the picker below.
                    editText_Date_Prod_Prod.setText(DATE_PRODUCTION);

                    editText_Intrans_Prod_Prod.setText(INTRANTS);
                    // Date dialogs here share one pattern: parse the field as year-month-day,
                    // subtract one from the month because DatePicker months run 0 to 11, and
                    // ignore a parse failure so the picker keeps its initial date. VALIDER writes
                    // the date back with the month plus one and no zero padding.
                    imageBtn_DatePicker_Prod_Prod.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);
                            // An empty or malformed field gives fewer than three parts or a
                            // non-number; the catch absorbs both.
                            String[] Date_Date_Prod_Value = editText_Date_Prod_Prod.getText().toString().split("-");

                            try { datePicker.updateDate(Integer.parseInt(Date_Date_Prod_Value[0]),Integer.parseInt(Date_Date_Prod_Value[1])-1,Integer.parseInt(Date_Date_Prod_Value[2])); } catch (Exception e) { }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    // A single-digit month or day is written with one digit, so
                                    // the written text can differ from a zero-padded loaded date;
                                    // that difference alone counts as a change at submit.
                                    editText_Date_Prod_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            // Cancelable: closing without VALIDER leaves the field unchanged.
                            alertDialog.setCancelable(true);


                            // The picker and its button are stacked vertically as the dialog's
                            // custom view.
                            LinearLayout L1 = new LinearLayout(ctx);L1.setOrientation(LinearLayout.VERTICAL);L1.addView(datePicker);L1.addView(btn);

                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });


                    editText_Cond_Prod_Cond.setText(PRODUITS_CONDITIONNEMENT);
                    editText_Stock_Prod_Cond.setText(AUTRES_CONDITIONS);

                    // Points the shared photo target at this view, selects slot 1, sets DOSSIER to
                    // .Temp and generates a new file name. The time part stops at seconds, so two
                    // clicks in the same second produce the same name. SelectImage then offers
                    // camera, gallery or deletion.
                    image_Stock_Prod_Cond.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            imageView = image_Stock_Prod_Cond;
                            Choix_Photo = 1;
                            DOSSIER= ".Temp";
                            SimpleDateFormat simpleDateFormat_OK = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
                            FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+simpleDateFormat_OK.format(new Date())+".jpeg";
                            SelectImage(imageView, DOSSIER, FICHIER);
                        }
                    });

                    // A stored photo value may end with "; Oui", which is removed to get the file
                    // name in .Params. The tag keeps the raw stored value, so an untouched photo
                    // compares equal to PHOTO_CONDITIONS at submit. If the file is missing, the
                    // tag stays empty and the photo counts as changed.
                    if(PHOTO_CONDITIONS.equals("") == false)
                    {File f = new File("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", ""));if(f.exists()){image_Stock_Prod_Cond.setTag(PHOTO_CONDITIONS);image_Stock_Prod_Cond.setImageURI(Uri.parse("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", "")));}}

                }
                else if(Operation.equals("TRANSPORTATION")) {
                    // Transport has five steps: identity, loading, packaging, unloading and
                    // comment.
                    NB_Form=5;
                    List_Layout=new LinearLayout[NB_Form];
                    mainToolbar.setTitle(Ind_Form+"/"+NB_Form);

                    RelativeLayout rel_lay_Transportation=(RelativeLayout) findViewById(R.id.rel_lay_Transportation);
                    rel_lay_Transportation.setVisibility(View.VISIBLE);

                    LinearLayout Id_Transp = (LinearLayout) findViewById(R.id.ll_Transp_Id);
                    LinearLayout Cat_Transp = (LinearLayout) findViewById(R.id.ll_Transp_Enl);
                    LinearLayout Cat_Cond = (LinearLayout) findViewById(R.id.ll_Transp_Cond);
                    LinearLayout Lab_Dech = (LinearLayout) findViewById(R.id.ll_Transp_Dech);
                    LinearLayout Gr_Comment = (LinearLayout) findViewById(R.id.ll_Comment_Transp);


                    List_Layout[0]=Id_Transp; List_Layout[1]=Cat_Transp; List_Layout[2]=Cat_Cond;List_Layout[3]=Lab_Dech;List_Layout[4]=Gr_Comment;
                    // Example: "5.3,-4.1" becomes "5.3,-4.1," and splits into "5.3", "-4.1" and
                    // "", so index 1 exists; a null value gives two empty cells.
                    String[] tab_Transp = (COORDONNEES == null ? "," : COORDONNEES + ",").split(",", -1); // the added comma keeps both cells when the coordinates are empty
                    // The company field is cleared here and later receives the display name; only
                    // that later value remains.
                    editText_Compagnie_Transp_Id.setText("");
                    editText_NomPrd_Transp_Id.setText(NOM_PRODUIT);

                    editText_DateE_Transp_Enl.setText(DATE_CHARGEMENT);
                    editText_Cond_Transp_Cond.setText(PRODUITS_CONDITIONNEMENT);
                    editText_Stock_Transp_Cond.setText(AUTRES_CONDITIONS);
                    // The unloading date, place and split coordinates come from the record; the
                    // loading date fills the loading step.
                    editText_DateD_Transp_Dech.setText(DATE_DECHARGEMENT);
                    editText_Lieu_Transp_Dech.setText(LIEU_DECHARGEMENT);
                    editText_Lieu_Lat_Transp_Dech.setText(tab_Transp[0].trim());
                    editText_Lieu_Long_Transp_Dech.setText(tab_Transp[1].trim());
                    editText_PTT_Transp_Enl.setText(PTTC);


                    editText_Compagnie_Transp_Id.setText(NOMouSOCIETE);
                    ///////////////////////Convenance Spinner Catégorie///////////////////
                    Cursor groupe_categorie= fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE  WHERE (Operation_Produit = '"+Operation+"')",ctx);
                    Liste_Groupe_Cat_Id= new String[groupe_categorie.getCount()+1]; Liste_Groupe_Cat_Nom= new String[groupe_categorie.getCount()+1];
                    Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie";
                    int count7 = 0; List Liste_Id_Test4= new ArrayList();
                    Liste_Id_Test4.add(count7, ""); count7=1;
                    while(groupe_categorie.moveToNext()) {
                        Liste_Groupe_Cat_Id[count7]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie"));
                        Liste_Id_Test4.add(count7, groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie")));
                        Liste_Groupe_Cat_Nom[count7]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Nom_Groupe_Categorie"));
                        count7++;
                    }
                    groupe_categorie.close();

                    ArrayAdapter<String> adapter_spinner_Gr_Cat_Transp=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Groupe_Cat_Nom);
                    adapter_spinner_Gr_Cat_Transp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Gr_Cat_Transp_Cat.setAdapter(adapter_spinner_Gr_Cat_Transp);

                    /////////////////////Convenance Spinner Catégorie/////////////////////////////////////////
                    Liste_Cat_Id= new String[categorie.getCount()+1]; Liste_Cat_Nom= new String[categorie.getCount()+1];
                    Liste_Cat_Id[0]=""; Liste_Cat_Nom[0]="Sélectionner une famille";
                    int count8 = 0; List Liste_Id_Test5= new ArrayList();
                    Liste_Id_Test5.add(count8, ""); count8=1;
                    while(categorie.moveToNext()) {
                        Liste_Cat_Id[count8]=categorie.getString(categorie.getColumnIndex("Code_Categorie"));
                        Liste_Id_Test5.add(count8, categorie.getString(categorie.getColumnIndex("Code_Categorie")));
                        Liste_Cat_Nom[count8]=categorie.getString(categorie.getColumnIndex("Nom_Categorie"));
                        if(count8 == 1)
                        {
                            int indice_list_id_test5= Liste_Id_Test4.indexOf(categorie.getString(categorie.getColumnIndex("Code_Groupe_Categorie")));
                            if(indice_list_id_test5 >= 0){spinner_Gr_Cat_Transp_Cat.setSelection(indice_list_id_test5);}
                        }
                        count8++;
                    }
                    ArrayAdapter<String> adapter_spinner_Cat_Transp=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Cat_Nom);
                    adapter_spinner_Cat_Transp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Cat_Transp_Cat.setAdapter(adapter_spinner_Cat_Transp);
                    int indice_list_id_test5= Liste_Id_Test5.indexOf(CODE_CATEGORIE);
                    if(indice_list_id_test5 >= 0){spinner_Cat_Transp_Cat.setSelection(indice_list_id_test5);}

                    ///////////////////L'écouteur pour le spinner catégorie Transp//////////
                    new Handler().postDelayed(new Runnable() {
                        public void run() {

                            spinner_Gr_Cat_Transp_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    if (position > 0)
                                    {
                                        spinner_Cat_Transp_Cat.setEnabled(true);
                                        Cursor categorie2 = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                                        Liste_Cat_Id = new String[categorie2.getCount() + 1];
                                        Liste_Cat_Nom = new String[categorie2.getCount() + 1];
                                        Liste_Cat_Id[0] = "";
                                        Liste_Cat_Nom[0] = "Sélectionner une famille";
                                        int count = 1;

                                        while (categorie2.moveToNext()) {
                                            Liste_Cat_Id[count] = categorie2.getString(categorie2.getColumnIndex("Code_Categorie"));

                                            Liste_Cat_Nom[count] = categorie2.getString(categorie2.getColumnIndex("Nom_Categorie"));
                                            count++;
                                        }
                                        categorie2.close();

                                        ArrayAdapter<String> adapter_spinner_Cat_Transp = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                                        adapter_spinner_Cat_Transp.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        spinner_Cat_Transp_Cat.setAdapter(adapter_spinner_Cat_Transp);
                                    } else {

                                        spinner_Cat_Transp_Cat.setEnabled(false);

                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {

                                }


                            });
                        }
                    }, 2000);


                    // Loading date picker; same parsing, month offset and write-back format as the
                    // production date dialog.
                    imageBtn_DatePicker_Transp_Enl.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);

                            String[] Date_Loc_Transp_Value = editText_DateE_Transp_Enl.getText().toString().split("-");

                            try { datePicker.updateDate(Integer.parseInt(Date_Loc_Transp_Value[0]),Integer.parseInt(Date_Loc_Transp_Value[1])-1,Integer.parseInt(Date_Loc_Transp_Value[2])); } catch (Exception e) { }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    editText_DateE_Transp_Enl.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);


                            LinearLayout L1 = new LinearLayout(ctx);L1.setOrientation(LinearLayout.VERTICAL);L1.addView(datePicker);L1.addView(btn);

                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });

                    // Unloading date picker, following the same rules.
                    imageBtn_DatePicker_Transp_Dech.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);

                            String[] Date_Dech_Transp_Value = editText_DateD_Transp_Dech.getText().toString().split("-");

                            try { datePicker.updateDate(Integer.parseInt(Date_Dech_Transp_Value[0]),Integer.parseInt(Date_Dech_Transp_Value[1])-1,Integer.parseInt(Date_Dech_Transp_Value[2])); } catch (Exception e) { }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    editText_DateD_Transp_Dech.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);

                            LinearLayout L1 = new LinearLayout(ctx);L1.setOrientation(LinearLayout.VERTICAL);L1.addView(datePicker);L1.addView(btn);

                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });


                    // Slot-1 packaging photo for transport, with a name generated the same way as
                    // in production.
                    image_Stock_Transp_Cond.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            imageView = image_Stock_Transp_Cond;
                            Choix_Photo = 1;
                            DOSSIER= ".Temp";
                            SimpleDateFormat simpleDateFormat_OK = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
                            FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+simpleDateFormat_OK.format(new Date())+".jpeg";
                            SelectImage(imageView, DOSSIER,FICHIER);
                        }
                    });

                    if(PHOTO_CONDITIONS.equals("") == false)
                    {File f = new File("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", ""));if(f.exists()){image_Stock_Transp_Cond.setTag(PHOTO_CONDITIONS);image_Stock_Transp_Cond.setImageURI(Uri.parse("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", "")));}}



                    // Slot 2 uses DOSSIER2 and FICHIER2, so the packaging photo and the unloading
                    // photo can both be replaced before one submit without overwriting each
                    // other's names.
                    image_Dech_Transp_Dech.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            imageView = image_Dech_Transp_Dech;
                            Choix_Photo = 2;
                            DOSSIER2= ".Temp";
                            SimpleDateFormat simpleDateFormat_OK2 = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
                            FICHIER2="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+simpleDateFormat_OK2.format(new Date())+".jpeg";
                            SelectImage(imageView, DOSSIER2,FICHIER2);

                        }
                    });

                    // Same restore rule as the packaging photo, applied to the stored unloading
                    // photo.
                    if(PHOTO_DECHARGEMENT.equals("") == false)
                    {File f2 = new File("/mnt/sdcard/Koumi/.Params/"+PHOTO_DECHARGEMENT.replace("; Oui", ""));if(f2.exists()){image_Dech_Transp_Dech.setTag(PHOTO_DECHARGEMENT);image_Dech_Transp_Dech.setImageURI(Uri.parse("/mnt/sdcard/Koumi/.Params/"+PHOTO_DECHARGEMENT.replace("; Oui", "")));}}


                    // Starts a scan; a recognised code is appended to the parent lists by
                    // handleResult.
                    btn_Qr_Code_Transp_Enl.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {

                            Scanner();
                        }
                    });

                    // Shows the current parent list, where entries can be removed.
                    btn_Qr_Code_Liste_Transp_Enl.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {

                            new ViewDialog_Produit_Parent().showDialog(act);

                        }

                    });

                    // Fills latitude and longitude at once from the stored LT and LG, then shows a
                    // non-cancelable progress dialog. Runnables posted with the same delay run in
                    // posting order: at 1000 ms two Fonction_GPS constructions run and the fields
                    // are refilled from LT and LG; at 2000 ms a last Fonction_GPS construction
                    // runs and the dialog closes. The fields are refilled before that last
                    // construction.
                    imageBtn_Lieu_Pos_Transp_Dech.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            editText_Lieu_Lat_Transp_Dech.setText((new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION)).Get_Parametre("LT"));
                            editText_Lieu_Long_Transp_Dech.setText((new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION)).Get_Parametre("LG"));


                            new Fonction_GPS(act,act);
                            final  AlertDialog alertDialog_Chargement = new AlertDialog.Builder(act).create();alertDialog_Chargement.setTitle("Chargement...");alertDialog_Chargement.setIcon(R.drawable.chargement);
                            final ProgressBar progressBar_Chargement= new ProgressBar(act);
                            progressBar_Chargement.setIndeterminate(true);
                            alertDialog_Chargement.setView(progressBar_Chargement); alertDialog_Chargement.setCancelable(false); alertDialog_Chargement.show();

                            Handler handler = new Handler();

                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    new Fonction_GPS(act,act);
                                }
                            }, 1000);

                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    new Fonction_GPS(act,act);
                                }

                            }, 1000);
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    new Fonction_GPS(act,act);
                                    alertDialog_Chargement.dismiss();
                                }
                            }, 2000);
                            handler.postDelayed(new Runnable()
                            {
                                public void run()
                                {
                                    editText_Lieu_Lat_Transp_Dech.setText((new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION)).Get_Parametre("LT"));
                                    editText_Lieu_Long_Transp_Dech.setText((new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION)).Get_Parametre("LG"));
                                }
                            }, 1000);

                        }

                    });



                }
                else if(Operation.equals("TRANSFORMATION")) {
                    // Transformation has six steps: identity, reception, packaging, production,
                    // post-transformation packaging and comment.
                    NB_Form = 6;
                    List_Layout=new LinearLayout[NB_Form];
                    mainToolbar.setTitle(Ind_Form+"/"+NB_Form);

                    RelativeLayout rel_lay_Transformation=(RelativeLayout) findViewById(R.id.rel_lay_Transformation);
                    rel_lay_Transformation.setVisibility(View.VISIBLE);
                    LinearLayout Id_Transf = (LinearLayout) findViewById(R.id.ll_Transf_Id);
                    LinearLayout Cat_Transf = (LinearLayout) findViewById(R.id.ll_Transf_Rec);
                    LinearLayout Cat_Cond = (LinearLayout) findViewById(R.id.ll_Transf_Cond);
                    LinearLayout Lab_Dech = (LinearLayout) findViewById(R.id.ll_Transf_Prod);
                    LinearLayout Cat_Cond_Ap = (LinearLayout) findViewById(R.id.ll_Transf_Cond_Ap);
                    LinearLayout Gr_Comment = (LinearLayout) findViewById(R.id.ll_Comment_Transf);


                    List_Layout[0]=Id_Transf; List_Layout[1]=Cat_Transf; List_Layout[2]=Cat_Cond;List_Layout[3]=Lab_Dech; List_Layout[4]=Cat_Cond_Ap; List_Layout[5]=Gr_Comment;

                    editText_Compagnie_Transf_Id.setText("");
                    editText_NomPrd_Transf_Id.setText(NOM_PRODUIT);
                    // The reception date of a transformation is kept in the Date_Dechargement
                    // column.
                    editText_DateR_Transf_Rec.setText(DATE_DECHARGEMENT);

                    editText_Cond_Transf_Cond.setText(PRODUITS_CONDITIONNEMENT);
                    editText_Stock_Transf_Cond.setText(AUTRES_CONDITIONS);
                    editText_Intrans_Transf_Prod.setText(INTRANTS);
                    editText_Date_Transf_Prod.setText(DATE_PRODUCTION);

                    editText_DateP_Transf_Prod.setText("");
                    // The sentinel date stands for no expiry and is shown as an empty field. The
                    // final step turns an empty field back into the same sentinel, so leaving it
                    // blank keeps the comparison equal.
                    if(DATE_PEREMPTION.equals("1970-12-31") == false){editText_DateP_Transf_Prod.setText(DATE_PEREMPTION);}
                    editText_Cond_Transf_Cond_Ap.setText(PRODUITS_CONDITIONNEMENT_AP_TRANS);
                    editText_Stock_Transf_Cond_Ap.setText(AUTRES_CONDITIONS_STOCKAGE_AP_TRANS);
                    editText_PTT_Transf_Rec.setText(PTTC);

                    editText_Compagnie_Transf_Id.setText(NOMouSOCIETE);
                    /////////////////Convenance Spinner Catégorie//////////////////////
                    Cursor groupe_categorie= fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE  WHERE (Operation_Produit = '"+Operation+"')",ctx);
                    Liste_Groupe_Cat_Id= new String[groupe_categorie.getCount()+1]; Liste_Groupe_Cat_Nom= new String[groupe_categorie.getCount()+1];
                    Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie";
                    int counto = 0; List Liste_Id_Test6= new ArrayList();
                    Liste_Id_Test6.add(counto, ""); counto=1;
                    while(groupe_categorie.moveToNext()) {
                        Liste_Groupe_Cat_Id[counto]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie"));
                        Liste_Id_Test6.add(counto, groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie")));
                        Liste_Groupe_Cat_Nom[counto]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Nom_Groupe_Categorie"));
                        counto++;
                    }
                    groupe_categorie.close();

                    ArrayAdapter<String> adapter_spinner_Gr_Cat_Transf=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Groupe_Cat_Nom);
                    adapter_spinner_Gr_Cat_Transf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Gr_Cat_Transf_Cat.setAdapter(adapter_spinner_Gr_Cat_Transf);

                    /////////////// Convenance Spinner Categorie/////////////////////
                    Liste_Cat_Id= new String[categorie.getCount()+1]; Liste_Cat_Nom= new String[categorie.getCount()+1];
                    Liste_Cat_Id[0]=""; Liste_Cat_Nom[0]="Sélectionner une famille";
                    int counto2 = 0; List Liste_Id_Test7= new ArrayList();
                    Liste_Id_Test7.add(counto2, ""); counto2=1;
                    while(categorie.moveToNext()) {
                        Liste_Cat_Id[counto2]=categorie.getString(categorie.getColumnIndex("Code_Categorie"));
                        Liste_Id_Test7.add(counto2, categorie.getString(categorie.getColumnIndex("Code_Categorie")));
                        Liste_Cat_Nom[counto2]=categorie.getString(categorie.getColumnIndex("Nom_Categorie"));
                        if(counto2 == 1)
                        {

                            int indice_list_id_test6= Liste_Id_Test6.indexOf(categorie.getString(categorie.getColumnIndex("Code_Groupe_Categorie")));
                            if(indice_list_id_test6 >= 0){spinner_Gr_Cat_Transf_Cat.setSelection(indice_list_id_test6);}
                        }

                        counto2++;
                    }

                    ArrayAdapter<String> adapter_spinner_Cat_Transf=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Cat_Nom);
                    adapter_spinner_Cat_Transf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Cat_Transf_Cat.setAdapter(adapter_spinner_Cat_Transf);
                    int indice_list_id_test7= Liste_Id_Test7.indexOf(CODE_CATEGORIE);
                    if(indice_list_id_test7 >= 0){spinner_Cat_Transf_Cat.setSelection(indice_list_id_test7);}

                    ///////////////////L'écouteur pour le spinner catégorie Transf//////////
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            spinner_Gr_Cat_Transf_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    if (position > 0)
                                    {
                                        spinner_Cat_Transf_Cat.setEnabled(true);
                                        Cursor categorie2 = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                                        Liste_Cat_Id = new String[categorie2.getCount() + 1];
                                        Liste_Cat_Nom = new String[categorie2.getCount() + 1];
                                        Liste_Cat_Id[0] = "";Liste_Cat_Nom[0] = "Sélectionner une famille";
                                        int count = 1;

                                        while (categorie2.moveToNext())
                                        {
                                            Liste_Cat_Id[count] = categorie2.getString(categorie2.getColumnIndex("Code_Categorie"));

                                            Liste_Cat_Nom[count] = categorie2.getString(categorie2.getColumnIndex("Nom_Categorie"));
                                            count++;
                                        }
                                        categorie2.close();

                                        ArrayAdapter<String> adapter_spinner_Cat_Transf = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                                        adapter_spinner_Cat_Transf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        spinner_Cat_Transf_Cat.setAdapter(adapter_spinner_Cat_Transf);
                                    } else {

                                        spinner_Cat_Transf_Cat.setEnabled(false);

                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {

                                }


                            });
                        }
                    }, 2000);
                    ///////////////Remplissage Simultané///Spinner Type Produit//////////////////////
                    Cursor type_produit= fonction_BD_App.Get_Info("SELECT * FROM TYPE_PRODUIT  WHERE (Operation_Produit = '"+Operation+"')",ctx);

                    Liste_Type_Prod_Id= new String[type_produit.getCount()+1]; Liste_Type_Prod_Nom= new String[type_produit.getCount()+1];
                    Liste_Type_Prod_Id[0]="";Liste_Type_Prod_Nom[0]="Sélectionner une forme";
                    int count9 = 0; List Liste_Id_Test8= new ArrayList();
                    Liste_Id_Test8.add(count9, ""); count9=1;
                    while(type_produit.moveToNext()) {
                        Liste_Type_Prod_Id[count9]=type_produit.getString(type_produit.getColumnIndex("Code_Type_Produit"));
                        Liste_Id_Test8.add(count9, type_produit.getString(type_produit.getColumnIndex("Code_Type_Produit")));
                        Liste_Type_Prod_Nom[count9]= type_produit.getString(type_produit.getColumnIndex("Nom_Type_Produit"));
                        count9++;
                    }
                    type_produit.close();

                    ArrayAdapter<String> adapter_spinner_Type_Prod_Transf=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Type_Prod_Nom);
                    adapter_spinner_Type_Prod_Transf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Cat_Transf_Type.setAdapter(adapter_spinner_Type_Prod_Transf);
                    int indice_list_id_test8= Liste_Id_Test8.indexOf(CODE_TYPE_PRODUIT);
                    if(indice_list_id_test8 >= 0){spinner_Cat_Transf_Type.setSelection(indice_list_id_test8);}

                    // Production date picker for transformation; same rules as the other date
                    // dialogs.
                    imageBtn_DatePicker_Transf_Prod.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);
                            String[] Date_Date_Transf_Value = editText_Date_Transf_Prod.getText().toString().split("-");

                            try { datePicker.updateDate(Integer.parseInt(Date_Date_Transf_Value[0]),Integer.parseInt(Date_Date_Transf_Value[1])-1,Integer.parseInt(Date_Date_Transf_Value[2])); } catch (Exception e) { }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    editText_Date_Transf_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);


                            LinearLayout L1 = new LinearLayout(ctx);L1.setOrientation(LinearLayout.VERTICAL);L1.addView(datePicker);L1.addView(btn);

                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });

                    // Reception date picker, writing into the field saved as Date_Dechargement.
                    imageBtn_DatePicker_Transf_Rec.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);
                            String[] Date_Date_Transf_Value = editText_DateR_Transf_Rec.getText().toString().split("-");

                            try { datePicker.updateDate(Integer.parseInt(Date_Date_Transf_Value[0]),Integer.parseInt(Date_Date_Transf_Value[1])-1,Integer.parseInt(Date_Date_Transf_Value[2])); } catch (Exception e) { }

                            Button btn = new Button(ctx);btn.setText("VALIDER");
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick( View view) {
                                    editText_DateR_Transf_Rec.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);
                            LinearLayout L1 = new LinearLayout(ctx);
                            L1.setOrientation(LinearLayout.VERTICAL);
                            L1.addView(datePicker);
                            L1.addView(btn);
                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });

                    // Expiry picker: an empty field is not parsed, so the picker opens on its own
                    // initial date; otherwise the same parse and write-back rules apply.
                    imageBtn_DatePickerP_Transf_Prod.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);

                            if(editText_DateP_Transf_Prod.getText().toString().equals("")  == false)
                            {
                                String[] Date_Date_TransfP_Value = editText_DateP_Transf_Prod.getText().toString().split("-");

                                try { datePicker.updateDate(Integer.parseInt(Date_Date_TransfP_Value[0]),Integer.parseInt(Date_Date_TransfP_Value[1])-1,Integer.parseInt(Date_Date_TransfP_Value[2])); } catch (Exception e) { }
                            }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    editText_DateP_Transf_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);
                            LinearLayout L1 = new LinearLayout(ctx);
                            L1.setOrientation(LinearLayout.VERTICAL);
                            L1.addView(datePicker);
                            L1.addView(btn);
                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });

                    // Slot-1 photo for packaging on reception.
                    image_Stock_Transf_Cond.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {

                            imageView = image_Stock_Transf_Cond;

                            Choix_Photo = 1;
                            DOSSIER= ".Temp";
                            SimpleDateFormat simpleDateFormat_OK = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
                            FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+simpleDateFormat_OK.format(new Date())+".jpeg";
                            SelectImage(imageView, DOSSIER,FICHIER);

                        }
                    });

                    if(PHOTO_CONDITIONS.equals("") == false)
                    {File f = new File("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", ""));if(f.exists()){image_Stock_Transf_Cond.setTag(PHOTO_CONDITIONS);image_Stock_Transf_Cond.setImageURI(Uri.parse("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", "")));}}


                    // Slot 2 for the post-transformation packaging photo.
                    image_Stock_Transf_Cond_Ap.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {

                            imageView = image_Stock_Transf_Cond_Ap;
                            Choix_Photo = 2;
                            DOSSIER2= ".Temp";
                            SimpleDateFormat simpleDateFormat_OK2 = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
                            FICHIER2="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+simpleDateFormat_OK2.format(new Date())+".jpeg";
                            SelectImage(imageView, DOSSIER2,FICHIER2);
                        }
                    });

                    // Restores the stored post-transformation photo with the same suffix and tag
                    // rule.
                    if(PHOTO_CONDITIONNEMENT_AP_TRANS.equals("") == false)
                    {File f2 = new File("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONNEMENT_AP_TRANS.replace("; Oui", ""));if(f2.exists()){image_Stock_Transf_Cond_Ap.setTag(PHOTO_CONDITIONNEMENT_AP_TRANS);image_Stock_Transf_Cond_Ap.setImageURI(Uri.parse("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONNEMENT_AP_TRANS.replace("; Oui", "")));}}

                    // Records that the scan comes from the transformation form, then starts it.
                    btn_Qr_Code_Transf_Rec.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        { Choix_Qr_Code = 2; Scanner();}
                    });

                    btn_Qr_Code_Liste_Transf_Rec.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view){new ViewDialog_Produit_Parent().showDialog(act);}
                    });
                }
                else if(Operation.equals("COMMERCIALISATION"))
                {
                    // Commercialisation has four steps: identity with price and type, reception,
                    // packaging and comment.
                    NB_Form = 4;
                    List_Layout=new LinearLayout[NB_Form];
                    mainToolbar.setTitle(Ind_Form+"/"+NB_Form);

                    RelativeLayout rel_lay_Commercialisation=(RelativeLayout) findViewById(R.id.rel_lay_Commercialisation);
                    rel_lay_Commercialisation.setVisibility(View.VISIBLE);

                    LinearLayout Id_Com = (LinearLayout) findViewById(R.id.ll_Com_Id);
                    LinearLayout Cat_Com = (LinearLayout) findViewById(R.id.ll_Com_Rec);
                    LinearLayout Cat_Cond = (LinearLayout) findViewById(R.id.ll_Com_Cond);
                    LinearLayout Gr_Comment = (LinearLayout) findViewById(R.id.ll_Comment_Com);


                    List_Layout[0]=Id_Com; List_Layout[1]=Cat_Com; List_Layout[2]=Cat_Cond; List_Layout[3]=Gr_Comment;

                    editText_Compagnie_Com_Id.setText("");
                    editText_NomPrd_Com_Id.setText(NOM_PRODUIT);

                    // As for transformation, the reception date is kept in Date_Dechargement.
                    editText_DateR_Com_Rec.setText(DATE_DECHARGEMENT);

                    editText_DateP_Com_Prod.setText("");

                    if(DATE_PEREMPTION.equals("1970-12-31") == false){editText_DateP_Com_Prod.setText(DATE_PEREMPTION);}

                    editText_Cond_Com_Cond.setText(PRODUITS_CONDITIONNEMENT);
                    editText_Stock_Com_Cond.setText(AUTRES_CONDITIONS);

                    // The price is shown as stored; at submit an empty price is replaced by "0".
                    editText_Prix_Unit_Com_Id.setText(PRIX_UNITAIRE);

                    editText_PTT_Com_Rec.setText(PTTC);
                    editText_Compagnie_Com_Id.setText(NOMouSOCIETE);
                    /////////////////Convenance Spinner Catégorie//////////////////////
                    Cursor groupe_categorie= fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE  WHERE (Operation_Produit = '"+Operation+"')",ctx);
                    Liste_Groupe_Cat_Id= new String[groupe_categorie.getCount()+1]; Liste_Groupe_Cat_Nom= new String[groupe_categorie.getCount()+1];
                    Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie";
                    int counto = 0; List Liste_Id_Test6= new ArrayList();
                    Liste_Id_Test6.add(counto, ""); counto=1;
                    while(groupe_categorie.moveToNext()) {
                        Liste_Groupe_Cat_Id[counto]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie"));
                        Liste_Id_Test6.add(counto, groupe_categorie.getString(groupe_categorie.getColumnIndex("Code_Groupe_Categorie")));
                        Liste_Groupe_Cat_Nom[counto]=groupe_categorie.getString(groupe_categorie.getColumnIndex("Nom_Groupe_Categorie"));
                        counto++;
                    }
                    groupe_categorie.close();

                    ArrayAdapter<String> adapter_spinner_Gr_Cat_Transf=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Groupe_Cat_Nom);
                    adapter_spinner_Gr_Cat_Transf.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    spinner_Gr_Cat_Com_Cat.setAdapter(adapter_spinner_Gr_Cat_Transf);

                    /////////////// Convenance Spinner Categorie/////////////////////
                    Liste_Cat_Id= new String[categorie.getCount()+1]; Liste_Cat_Nom= new String[categorie.getCount()+1];
                    Liste_Cat_Id[0]=""; Liste_Cat_Nom[0]="Sélectionner une famille";
                    int counto2 = 0; List Liste_Id_Test7= new ArrayList();
                    Liste_Id_Test7.add(counto2, ""); counto2=1;
                    while(categorie.moveToNext()) {
                        Liste_Cat_Id[counto2]=categorie.getString(categorie.getColumnIndex("Code_Categorie"));
                        Liste_Id_Test7.add(counto2, categorie.getString(categorie.getColumnIndex("Code_Categorie")));
                        Liste_Cat_Nom[counto2]=categorie.getString(categorie.getColumnIndex("Nom_Categorie"));
                        if(counto2 == 1)
                        {
                            int indice_list_id_test6= Liste_Id_Test6.indexOf(categorie.getString(categorie.getColumnIndex("Code_Groupe_Categorie")));
                            if(indice_list_id_test6 >= 0){spinner_Gr_Cat_Com_Cat.setSelection(indice_list_id_test6);}
                        }
                        counto2++;
                    }

                    ArrayAdapter<String> adapter_spinner_Cat_Com=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Cat_Nom);
                    adapter_spinner_Cat_Com.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner_Cat_Com_Cat.setAdapter(adapter_spinner_Cat_Com);

                    int indice_list_id_test7= Liste_Id_Test7.indexOf(CODE_CATEGORIE);
                    if(indice_list_id_test7 >= 0){spinner_Cat_Com_Cat.setSelection(indice_list_id_test7);}

                    ///////////////////L'écouteur pour le spinner catégorie Com//////////
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            spinner_Gr_Cat_Com_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                                {
                                    if (position > 0)
                                    {
                                        spinner_Cat_Com_Cat.setEnabled(true);
                                        Cursor categorie2 = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                                        Liste_Cat_Id = new String[categorie2.getCount() + 1];
                                        Liste_Cat_Nom = new String[categorie2.getCount() + 1];
                                        Liste_Cat_Id[0] = "";Liste_Cat_Nom[0] = "Sélectionner une famille";
                                        int count = 1;

                                        while (categorie2.moveToNext())
                                        {
                                            Liste_Cat_Id[count] = categorie2.getString(categorie2.getColumnIndex("Code_Categorie"));

                                            Liste_Cat_Nom[count] = categorie2.getString(categorie2.getColumnIndex("Nom_Categorie"));
                                            count++;
                                        }
                                        categorie2.close();

                                        ArrayAdapter<String> adapter_spinner_Cat_Com = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                                        adapter_spinner_Cat_Com.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                                        spinner_Cat_Com_Cat.setAdapter(adapter_spinner_Cat_Com);
                                    } else {

                                        spinner_Cat_Com_Cat.setEnabled(false);

                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parentView) {

                                }


                            });

                        }
                    }, 2000);
                    ///////////////Remplissage Simultané///Spinner Type Produit//////////////////////
                    Cursor type_produit= fonction_BD_App.Get_Info("SELECT * FROM TYPE_PRODUIT  WHERE (Operation_Produit = '"+Operation+"')",ctx);

                    Liste_Type_Prod_Id= new String[type_produit.getCount()+1]; Liste_Type_Prod_Nom= new String[type_produit.getCount()+1];
                    Liste_Type_Prod_Id[0]="";Liste_Type_Prod_Nom[0]="Sélectionner une forme";
                    int count9 = 0; List Liste_Id_Test8= new ArrayList();
                    Liste_Id_Test8.add(count9, ""); count9=1;
                    while(type_produit.moveToNext()) {
                        Liste_Type_Prod_Id[count9]=type_produit.getString(type_produit.getColumnIndex("Code_Type_Produit"));
                        Liste_Id_Test8.add(count9, type_produit.getString(type_produit.getColumnIndex("Code_Type_Produit")));
                        Liste_Type_Prod_Nom[count9]= type_produit.getString(type_produit.getColumnIndex("Nom_Type_Produit"));
                        count9++;
                    }
                    type_produit.close();

                    ArrayAdapter<String> adapter_spinner_Type_Prod_Com=new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item,Liste_Type_Prod_Nom);

                    adapter_spinner_Type_Prod_Com.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    spinner_Cat_Com_Type.setAdapter(adapter_spinner_Type_Prod_Com);
                    int indice_list_id_test8= Liste_Id_Test8.indexOf(CODE_TYPE_PRODUIT);
                    if(indice_list_id_test8 >= 0){spinner_Cat_Com_Type.setSelection(indice_list_id_test8);}

                    // Reception date picker; same rules as the other date dialogs.
                    imageBtn_DatePicker_Com_Rec.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);
                            String[] Date_Date_Com_Value = editText_DateR_Com_Rec.getText().toString().split("-");

                            try { datePicker.updateDate(Integer.parseInt(Date_Date_Com_Value[0]),Integer.parseInt(Date_Date_Com_Value[1])-1,Integer.parseInt(Date_Date_Com_Value[2])); } catch (Exception e) { }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    editText_DateR_Com_Rec.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);
                            LinearLayout L1 = new LinearLayout(ctx);
                            L1.setOrientation(LinearLayout.VERTICAL);
                            L1.addView(datePicker);
                            L1.addView(btn);
                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });

                    // Expiry picker; an empty field is not parsed, as in transformation.
                    imageBtn_DatePickerP_Com_Prod.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");

                            final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);

                            if(editText_DateP_Com_Prod.getText().toString().equals("")  == false)
                            {
                                String[] Date_Date_ComP_Value = editText_DateP_Com_Prod.getText().toString().split("-");

                                try { datePicker.updateDate(Integer.parseInt(Date_Date_ComP_Value[0]),Integer.parseInt(Date_Date_ComP_Value[1])-1,Integer.parseInt(Date_Date_ComP_Value[2])); } catch (Exception e) { }
                            }

                            Button btn = new Button(ctx);btn.setText("VALIDER");

                            btn.setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick( View view)
                                {
                                    editText_DateP_Com_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.setCancelable(true);
                            LinearLayout L1 = new LinearLayout(ctx);
                            L1.setOrientation(LinearLayout.VERTICAL);
                            L1.addView(datePicker);
                            L1.addView(btn);
                            alertDialog.setView(L1);
                            alertDialog.show();
                        }

                    });

                    // Records that the scan comes from the commercialisation form, then starts it.
                    btn_Qr_Code_Com_Rec.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Choix_Qr_Code = 3;
                            Scanner();
                        }
                    });
                    btn_Qr_Code_Liste_Com_Rec.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            new ViewDialog_Produit_Parent().showDialog(act);
                        }
                    });

                    // Slot-1 packaging photo for commercialisation; there is no second photo slot
                    // in this form.
                    image_Stock_Com_Cond.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View clickedView)
                        {
                            imageView = image_Stock_Com_Cond;
                            Choix_Photo = 1;
                            DOSSIER= ".Temp";
                            SimpleDateFormat simpleDateFormat_OK = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss");
                            FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+simpleDateFormat_OK.format(new Date())+".jpeg";
                            SelectImage(imageView, DOSSIER,FICHIER);
                        }
                    });

                    if(PHOTO_CONDITIONS.equals("") == false)
                    {File f = new File("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", ""));if(f.exists()){image_Stock_Com_Cond.setTag(PHOTO_CONDITIONS);image_Stock_Com_Cond.setImageURI(Uri.parse("/mnt/sdcard/Koumi/.Params/"+PHOTO_CONDITIONS.replace("; Oui", "")));}}

                }
                else
                {
                    // Opération inconnue : aucun formulaire à afficher
                    return;
                }


                // Initial navigation state: Next shows SUIVANT with a right arrow, Previous is
                // hidden, and only the first step is visible. An operation that matched no branch
                // returns before this point, leaving the buttons unwired.
                Inserer_produit_btn_fab.setCompoundDrawablesWithIntrinsicBounds( null, null, ctx.getResources().getDrawable(R.drawable.right), null);
                Inserer_produit_btn_fab.setText("SUIVANT");
                Prec_produit_btn_fab.setVisibility(View.GONE);
                for (int i = 0; i< List_Layout.length; i++)
                {
                    List_Layout[i].setVisibility(View.GONE);
                }
                List_Layout[Ind_Form-1].setVisibility(View.VISIBLE);
                List_Layout[Ind_Form-1].requestFocus();

                // Previous lowers the step and restores the Next label, undoing the VALIDER label
                // of the last step. It hides itself on returning to step 1, which keeps Ind_Form
                // from dropping below 1; onBackPressed calls it only from step 2 upward.
                Prec_produit_btn_fab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickedView)
                    {
                        Ind_Form=Ind_Form-1;
                        if( Ind_Form< 2){Prec_produit_btn_fab.setVisibility(View.GONE);}

                        Inserer_produit_btn_fab.setCompoundDrawablesWithIntrinsicBounds( null, null, ctx.getResources().getDrawable(R.drawable.right), null);
                        Inserer_produit_btn_fab.setText("SUIVANT");

                        for (int i = 0; i< List_Layout.length; i++)
                        {
                            List_Layout[i].setVisibility(View.GONE);
                        }
                        List_Layout[Ind_Form-1].setVisibility(View.VISIBLE);
                        List_Layout[Ind_Form-1].requestFocus();

                        mainToolbar.setTitle(Ind_Form+"/"+NB_Form);
                    }

                });







                // Next runs the current step's checks; a failed check shows an error and returns
                // without advancing. A step whose checks pass breaks out of the switch to the
                // shared advance code. Each operation's last step submits and returns on every
                // path, so the advance code never moves past NB_Form.
                Inserer_produit_btn_fab.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View clickedView)
                    {
                        switch (Operation)
                        {
                            case "PRODUCTION":

                                switch (Ind_Form)
                                {
                                    case 1:

                                        // Checks run in order and stop at the first failure:
                                        // company name, zone, product name, group, family.
                                        // Position 0 of every spinner is the prompt, so a position
                                        // below 1 means nothing chosen.
                                        if(editText_Nom_Prod_Id.getText().toString().equals(""))
                                        {editText_Nom_Prod_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return;}
                                        else if( spinner_Zone_Prod_Id.getSelectedItemPosition() < 1)
                                        {
                                        Snackbar snackbar_Zone = Snackbar.make(clickedView, "Veuillez sélectionner une zone de production.", Snackbar.LENGTH_LONG);
                                        // The Snackbar action clicks the zone-add button, opening
                                        // the same dialog as tapping it.
                                        snackbar_Zone.setAction("Ajouter", new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                image_btn_ajout_zone.callOnClick();
                                            }
                                        });
                                        snackbar_Zone.setActionTextColor(Color.parseColor("#FFFF8800"));
                                        snackbar_Zone.show(); return;

                                        }
                                        else if(editText_NomPrd_Prod_Id.getText().toString().equals(""))
                                        {editText_NomPrd_Prod_Id.setError("Ce champ doit être renseigné.");editText_NomPrd_Prod_Id.requestFocus(); return;}
                                        else if(spinner_Gr_Cat_Prod_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return;}
                                        else if(spinner_Cat_Prod_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return;}
                                        break;

                                    case 2:
                                        if(editText_Intrans_Prod_Prod.getText().toString().equals(""))
                                        {editText_Intrans_Prod_Prod.setError("Ce champ doit être renseigné."); editText_Intrans_Prod_Prod.requestFocus();return;}
                                        else if(editText_Date_Prod_Prod.getText().toString().equals(""))
                                        {editText_Date_Prod_Prod.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_Date_Prod_Prod.requestFocus();return;}

                                        break;

                                    case 3:
                                        if(editText_Cond_Prod_Cond.getText().toString().equals(""))
                                        {editText_Cond_Prod_Cond.setError("Ce champ doit être renseigné.");editText_Cond_Prod_Cond.requestFocus(); return;}
                                        break;

                                    case 4:

                                        // Single quotes are doubled so the text fits inside quoted
                                        // SQL literals, e.g. l'eau becomes l''eau. The no-change
                                        // test compares these doubled values with the loaded ones,
                                        // so a loaded value containing a quote never matches and
                                        // the update goes ahead.
                                        String P_Nom_Produit= editText_NomPrd_Prod_Id.getText().toString().trim().replace("'","''");
                                        String P_Date_Production = editText_Date_Prod_Prod.getText().toString();
                                        String P_Commentaire = WYSIWYG_HTML.trim().replace("'","''");
                                        String P_Intrants = editText_Intrans_Prod_Prod.getText().toString().trim().replace("'","''");
                                        String P_Produits_Conditionnement = editText_Cond_Prod_Cond.getText().toString().trim().replace("'","''");
                                        String P_Autres_Conditions = editText_Stock_Prod_Cond.getText().toString().trim().replace("'","''");
                                        String P_Photo_Conditions = PHOTO_CONDITIONS;
                                        // The Adresse column receives the stored LT and LG joined
                                        // as "LT,LG", independent of anything typed in the form.
                                        String P_Coordonnees = fonction_BD_Params.Get_Parametre("LT") + "," + fonction_BD_Params.Get_Parametre("LG");

                                        // Both names non-empty means a photo click prepared a new
                                        // file that was not deleted since. The file named by the
                                        // view's tag is then renamed from that folder into .Params
                                        // and its name becomes the stored value; otherwise the
                                        // tag, the stored value or empty, is kept.
                                        if(DOSSIER.equals("") == false && FICHIER.equals("") == false)
                                        {String fich=String.valueOf(image_Stock_Prod_Cond.getTag());File from = new File("mnt/sdcard/Koumi/"+DOSSIER,fich); File to = new File("mnt/sdcard/Koumi/.Params",fich); from.renameTo(to); P_Photo_Conditions=fich;}
                                        else
                                        {P_Photo_Conditions=String.valueOf(image_Stock_Prod_Cond.getTag());}

                                        String P_Code_Compte = fonction_BD_Params.Get_Parametre("ID_COMPTE");
                                        // Ids come from the parallel arrays at the spinners'
                                        // positions; step 1 has already required positions above
                                        // 0.
                                        String P_Code_Categorie = Liste_Cat_Id[spinner_Cat_Prod_Cat.getSelectedItemPosition()];
                                        String P_Code_Zone_Production = Liste_Zone_Id[spinner_Zone_Prod_Id.getSelectedItemPosition()];


                                        // If nothing differs from the loaded record, no request is
                                        // sent and the screen returns straight to MainActivity.
                                        if (NOM_PRODUIT.equals(P_Nom_Produit) && DATE_PRODUCTION.equals(P_Date_Production) && COMMENTAIRE.equals(P_Commentaire) && INTRANTS.equals(P_Intrants) && PRODUITS_CONDITIONNEMENT.equals(P_Produits_Conditionnement) && AUTRES_CONDITIONS.equals(P_Autres_Conditions) && PHOTO_CONDITIONS.equals(P_Photo_Conditions) && CODE_CATEGORIE.equals(P_Code_Categorie) && CODE_ZONE_PRODUCTION.equals(P_Code_Zone_Production))
                                        {
                                            act.startActivity(new Intent(act, MainActivity.class));
                                            act.finish(); return;
                                        }
                                        // Text columns are quoted, numeric codes are not. The
                                        // statement is only stored in SQL here; Update_Produit's
                                        // callback hands it to the local database after the server
                                        // accepts the change.
                                        SQL = "UPDATE PRODUIT SET " +
                                                "Nom_Produit='"+P_Nom_Produit+"', " +
                                                " Date_Production='"+P_Date_Production+"', " +
                                                "Commentaire='"+P_Commentaire+"', " +
                                                "Intrants='"+P_Intrants+"', " +
                                                "Produits_Conditionnement='"+P_Produits_Conditionnement+"', " +
                                                "Autres_Conditions= '"+P_Autres_Conditions+"', " +
                                                "Photo_Conditions='"+P_Photo_Conditions+"', " +

                                                "Code_Categorie="+P_Code_Categorie+", " +
                                                "Code_Zone_Production="+P_Code_Zone_Production+" , " +

                                                "Adresse='"+P_Coordonnees+"' " +
                                                "WHERE (Date_Insertion_Phone = '" + Date_Insertion_Phone + "')";
                                        Log.d("QUERY", SQL);

                                        // Arguments are positional and must follow
                                        // Update_Produit's parameter order; fields production does
                                        // not edit are passed as "". The photo name sent to the
                                        // server has "; Oui" removed, while the local statement
                                        // keeps the value as computed above.
                                        Update_Produit(P_Nom_Produit, "", "PRODUCTION", "", P_Date_Production,"","","","", P_Commentaire,P_Intrants,P_Produits_Conditionnement ,P_Autres_Conditions,P_Photo_Conditions.replace("; Oui",""),"","","","","","",P_Code_Compte, P_Code_Categorie, "", P_Code_Zone_Production, Date_Insertion_Phone, P_Coordonnees,"","");

                                        return;

                                }
                                // Reached only from steps 1 to 3; step 4 always returns.
                                break;

                            case "TRANSPORTATION":
                                switch (Ind_Form)
                                {

                                    case 1:
                                        // Checks company, product name, group and family in that
                                        // order.
                                        if(editText_Compagnie_Transp_Id.getText().toString().equals(""))
                                        {editText_Compagnie_Transp_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return;}
                                        else if(editText_NomPrd_Transp_Id.getText().toString().equals(""))
                                        {editText_NomPrd_Transp_Id.setError("Ce champ doit être renseigné.");editText_NomPrd_Transp_Id.requestFocus(); return;}
                                        else if(spinner_Gr_Cat_Transp_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return;}
                                        else if(spinner_Cat_Transp_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return;}
                                        break;

                                    case 2:
                                        if(editText_DateE_Transp_Enl.getText().toString().equals(""))
                                        {editText_DateE_Transp_Enl.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateE_Transp_Enl.requestFocus(); return;}
                                        break;

                                    case 3:
                                        if(editText_Cond_Transp_Cond.getText().toString().equals(""))
                                        {editText_Cond_Transp_Cond.setError("Ce champ doit être renseigné."); editText_Cond_Transp_Cond.requestFocus(); return;}
                                        break;

                                    case 4:
                                        // The unloading step requires a date and a place; the
                                        // coordinates may stay empty.
                                        if(editText_DateD_Transp_Dech.getText().toString().equals(""))
                                        {editText_DateD_Transp_Dech.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateD_Transp_Dech.requestFocus();return;}
                                        else if(editText_Lieu_Transp_Dech.getText().toString().equals(""))
                                        {editText_Lieu_Transp_Dech.setError("Ce champ doit être renseigné."); editText_Lieu_Transp_Dech.requestFocus();return;}
                                        break;
                                    case 5:
                                        String T_Nom_Produit= editText_NomPrd_Transp_Id.getText().toString().trim().replace("'","''");
                                        String T_PTT = editText_PTT_Transp_Enl.getText().toString().trim().replace("'","''");
                                        String T_Produit_Parent = "";
                                        // Parents are joined only when the count is positive;
                                        // otherwise an empty string is stored, matching a record
                                        // that had none.
                                        if(NB_Produit_Parent > 0){T_Produit_Parent = Get_Produit_Parent_String();}
                                        String T_Lieu_Dechargement = editText_Lieu_Transp_Dech.getText().toString().trim().replace("'","''");
                                        String T_Date_Dechargement = editText_DateD_Transp_Dech.getText().toString();
                                        String T_Date_Chargement = editText_DateE_Transp_Enl.getText().toString();
                                        // Coordinates come from the two fields joined with a
                                        // comma; Adresse below uses the stored device position
                                        // instead.
                                        String T_Coordonnees = editText_Lieu_Lat_Transp_Dech.getText().toString()+","+editText_Lieu_Long_Transp_Dech.getText().toString();
                                        String T_Commentaire = WYSIWYG_HTML.trim().replace("'","''");
                                        String T_Produits_Conditionnement = editText_Cond_Transp_Cond.getText().toString().trim().replace("'","''");
                                        String T_Autres_Conditions = editText_Stock_Transp_Cond.getText().toString().trim().replace("'","''");
                                        String T_Photo_Conditions;
                                        String T_Photo_Deharchement;
                                        if(DOSSIER.equals("") == false && FICHIER.equals("") == false)
                                        {String fich=String.valueOf(image_Stock_Transp_Cond.getTag());File from = new File("mnt/sdcard/Koumi/"+DOSSIER,fich); File to = new File("mnt/sdcard/Koumi/.Params",fich); from.renameTo(to); T_Photo_Conditions=fich;}
                                        else
                                        {T_Photo_Conditions=String.valueOf(image_Stock_Transp_Cond.getTag());}

                                        // The second slot moves the unloading photo under the same
                                        // rule, using DOSSIER2 and FICHIER2.
                                        if(DOSSIER2.equals("") == false  && FICHIER2.equals("") == false)
                                        {String fich2=String.valueOf(image_Dech_Transp_Dech.getTag());File from2 = new File("mnt/sdcard/Koumi/"+DOSSIER2,fich2); File to2 = new File("mnt/sdcard/Koumi/.Params",fich2); from2.renameTo(to2); T_Photo_Deharchement=fich2;}
                                        else
                                        {T_Photo_Deharchement=String.valueOf(image_Dech_Transp_Dech.getTag());}

                                        String T_Code_Compte = fonction_BD_Params.Get_Parametre("ID_COMPTE");
                                        String T_Code_Categorie = Liste_Cat_Id[spinner_Cat_Transp_Cat.getSelectedItemPosition()];
                                        String T_Coord = fonction_BD_Params.Get_Parametre("LT") + "," + fonction_BD_Params.Get_Parametre("LG");

                                        // Unloading place, unloading photo, coordinates and PTT
                                        // join the compared fields; any single difference sends
                                        // the update.
                                        if (NOM_PRODUIT.equals(T_Nom_Produit) && PRODUIT_PARENT.equals(T_Produit_Parent) && DATE_CHARGEMENT.equals(T_Date_Chargement) && DATE_DECHARGEMENT.equals(T_Date_Dechargement) && COMMENTAIRE.equals(T_Commentaire) && PRODUITS_CONDITIONNEMENT.equals(T_Produits_Conditionnement) &&  AUTRES_CONDITIONS.equals(T_Autres_Conditions) && PHOTO_CONDITIONS.equals(T_Photo_Conditions) && LIEU_DECHARGEMENT.equals(T_Lieu_Dechargement) && PHOTO_DECHARGEMENT.equals(T_Photo_Deharchement) && COORDONNEES.equals(T_Coordonnees)  && PTTC.equals(T_PTT) && CODE_CATEGORIE.equals(T_Code_Categorie))
                                        {
                                            act.startActivity(new Intent(act, MainActivity.class));
                                            act.finish();
                                            return;
                                        }
                                        SQL = "UPDATE  `PRODUIT` SET " +
                                                "`Nom_Produit`='"+T_Nom_Produit+"', " +
                                                "`Produit_Parent`='"+T_Produit_Parent+"',  " +
                                                "`Date_Dechargement`='"+T_Date_Dechargement+"', " +
                                                "`Date_Chargement`='"+T_Date_Chargement+"', " +
                                                "`Commentaire`='"+T_Commentaire+"',  " +
                                                "`Produits_Conditionnement`='"+T_Produits_Conditionnement+"',  " +
                                                "`Autres_Conditions`='"+T_Autres_Conditions+"', " +
                                                "`Photo_Conditions`='"+T_Photo_Conditions+"', " +

                                                "`Lieu_Dechargement`='"+T_Lieu_Dechargement+"', " +
                                                "`Photo_Dechargement`='"+T_Photo_Deharchement+"', " +

                                                "`Coordonnees`='"+T_Coordonnees+"',  " +
                                                "`Code_Categorie`="+T_Code_Categorie+", " +

                                                "`PTT`='"+T_PTT+"', " +

                                                "`Adresse`='"+T_Coord+"' " +

                                                "WHERE (Date_Insertion_Phone = '" + Date_Insertion_Phone + "')";

                                        Log.d("QUERY", SQL);

                                        // Transport sends parents, both dates, place, unloading
                                        // photo, coordinates and PTT; production-only and price
                                        // fields go as empty strings.
                                        Update_Produit(T_Nom_Produit, "", "TRANSPORTATION", T_Produit_Parent, "","","",T_Date_Dechargement,T_Date_Chargement, T_Commentaire,"",T_Produits_Conditionnement,T_Autres_Conditions,T_Photo_Conditions.replace("; Oui",""),T_Lieu_Dechargement,T_Photo_Deharchement.replace("; Oui",""),T_Coordonnees,"","","",T_Code_Compte,T_Code_Categorie,"","",Date_Insertion_Phone, T_Coord,T_PTT,"");
                                        return;
                                }
                                break;

                            case "TRANSFORMATION":

                                switch(Ind_Form)
                                {
                                    case 1:
                                        if(editText_Compagnie_Transf_Id.getText().toString().equals(""))
                                        {editText_Compagnie_Transf_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return;}
                                        else if(editText_NomPrd_Transf_Id.getText().toString().equals(""))
                                        {editText_NomPrd_Transf_Id.setError("Ce champ doit être renseigné.");editText_NomPrd_Transf_Id.requestFocus(); return;}
                                        else if(spinner_Gr_Cat_Transf_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return;}
                                        else if(spinner_Cat_Transf_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return;}
                                        else if(spinner_Cat_Transf_Type.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une forme", Snackbar.LENGTH_LONG).show();return;}
                                        break;

                                    case 2:
                                        if(editText_DateR_Transf_Rec.getText().toString().equals(""))
                                        {editText_DateR_Transf_Rec.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateR_Transf_Rec .requestFocus();return;}
                                        break;

                                    case 3:
                                        if(editText_Cond_Transf_Cond.getText().toString().equals(""))
                                        {editText_Cond_Transf_Cond.setError("Ce champ doit être renseigné."); editText_Cond_Transf_Cond.requestFocus();return;}
                                        break;

                                    case 4:
                                        if(editText_Intrans_Transf_Prod.getText().toString().equals(""))
                                        {editText_Intrans_Transf_Prod.setError("Ce champ doit être renseigné.");editText_Intrans_Transf_Prod.requestFocus(); return;}
                                        else if(editText_Date_Transf_Prod.getText().toString().equals(""))
                                        {editText_Date_Transf_Prod.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_Date_Transf_Prod.requestFocus();return;}
                                        break;

                                    case 5:
                                        if(editText_Cond_Transf_Cond_Ap.getText().toString().equals(""))
                                        {editText_Cond_Transf_Cond_Ap.setError("Ce champ doit être renseigné."); editText_Cond_Transf_Cond_Ap.requestFocus();return;}
                                        break;

                                    case 6:
                                        String Tr_Nom_Produit= editText_NomPrd_Transf_Id.getText().toString().trim().replace("'","''");
                                        String Tr_PTT = editText_PTT_Transf_Rec.getText().toString().trim().replace("'","''");
                                        String Tr_Produit_Parent; if(NB_Produit_Parent > 0){Tr_Produit_Parent = Get_Produit_Parent_String();}else{Tr_Produit_Parent = "";}
                                        String Tr_Date_Prod = editText_Date_Transf_Prod.getText().toString();
                                        String Tr_DateP_Prod = editText_DateP_Transf_Prod.getText().toString();
                                        String Tr_Date_Dech = editText_DateR_Transf_Rec.getText().toString();

                                        String Tr_Intrants = editText_Intrans_Transf_Prod.getText().toString().trim().replace("'","''");
                                        String Tr_Produits_Conditionnement = editText_Cond_Transf_Cond.getText().toString().trim().replace("'","''");
                                        String Tr_Autres_Conditions = editText_Stock_Transf_Cond.getText().toString().trim().replace("'","''");
                                        String Tr_Produits_Conditionnement_Ap_Trans = editText_Cond_Transf_Cond_Ap.getText().toString().trim().replace("'","''");
                                        String Tr_Autres_Conditions_Ap_Trans = editText_Stock_Transf_Cond_Ap.getText().toString().trim().replace("'","''");
                                        String Tr_Commentaire = WYSIWYG_HTML.trim().replace("'","''");
                                        // An empty expiry becomes the sentinel date for none,
                                        // matching what onCreate hid from view.
                                        if(Tr_DateP_Prod.equals("")){Tr_DateP_Prod = "1970-12-31";}
                                        String Tr_Photo_Conditions; if(DOSSIER.equals("") == false && FICHIER.equals("") == false)
                                        {String fich=String.valueOf(image_Stock_Transf_Cond.getTag());File from = new File("mnt/sdcard/Koumi/"+DOSSIER,fich); File to = new File("mnt/sdcard/Koumi/.Params",fich); from.renameTo(to); Tr_Photo_Conditions=fich;}
                                        else
                                        {Tr_Photo_Conditions=String.valueOf(image_Stock_Transf_Cond.getTag());}

                                        String Tr_Photo_conditionnementAp_trans;
                                        // The second slot holds the post-transformation packaging
                                        // photo.
                                        if(DOSSIER2.equals("") == false && FICHIER2.equals("") == false)
                                        {String fich2=String.valueOf(image_Stock_Transf_Cond_Ap.getTag());File from2 = new File("mnt/sdcard/Koumi/"+DOSSIER2,fich2); File to2 = new File("mnt/sdcard/Koumi/.Params",fich2); from2.renameTo(to2); Tr_Photo_conditionnementAp_trans=fich2;}
                                        else
                                        {Tr_Photo_conditionnementAp_trans=String.valueOf(image_Stock_Transf_Cond_Ap.getTag());}

                                        String Tr_Code_Compte = fonction_BD_Params.Get_Parametre("ID_COMPTE");
                                        String Tr_Code_categorie = Liste_Cat_Id[spinner_Cat_Transf_Cat.getSelectedItemPosition()];
                                        // The type id comes from the type spinner's position,
                                        // required above 0 in step 1.
                                        String Tr_Code_Type_Produit = Liste_Type_Prod_Id[spinner_Cat_Transf_Type.getSelectedItemPosition()];
                                        String Tr_Coord = fonction_BD_Params.Get_Parametre("LT") + "," + fonction_BD_Params.Get_Parametre("LG");


                                        if (NOM_PRODUIT.equals(Tr_Nom_Produit) && PRODUIT_PARENT.equals(Tr_Produit_Parent) && COMMENTAIRE.equals(Tr_Commentaire) && DATE_PRODUCTION.equals(Tr_Date_Prod) && DATE_DECHARGEMENT.equals(Tr_Date_Dech) && DATE_PEREMPTION.equals(Tr_DateP_Prod) && PRODUITS_CONDITIONNEMENT.equals(Tr_Produits_Conditionnement) && AUTRES_CONDITIONS.equals(Tr_Autres_Conditions) && INTRANTS.equals(Tr_Intrants)  && PHOTO_CONDITIONS.equals(Tr_Photo_Conditions)  && PRODUITS_CONDITIONNEMENT_AP_TRANS.equals(Tr_Produits_Conditionnement_Ap_Trans) && PHOTO_CONDITIONNEMENT_AP_TRANS.equals(Tr_Photo_conditionnementAp_trans) && AUTRES_CONDITIONS_STOCKAGE_AP_TRANS.equals(Tr_Autres_Conditions_Ap_Trans) && PTTC.equals(Tr_PTT) && CODE_CATEGORIE.equals(Tr_Code_categorie) && CODE_TYPE_PRODUIT.equals(Tr_Code_Type_Produit))
                                        {
                                            act.startActivity(new Intent(act, MainActivity.class));
                                            act.finish(); return;
                                        }
                                        // Besides the common fields, transformation clears
                                        // Description and writes the expiry date and both
                                        // packaging groups.
                                        SQL = "UPDATE `PRODUIT` SET "+
                                        "`Nom_Produit`='"+Tr_Nom_Produit+"', "+
                                        "`Description`='', "+
                                        "`Produit_Parent`='"+Tr_Produit_Parent+"', "+
                                        "`Date_Production`='"+Tr_Date_Prod+"', "+
                                        "`Date_Peremption`='"+Tr_DateP_Prod+"', "+
                                        "`Date_Dechargement`='"+Tr_Date_Dech+"', "+
                                        "`Commentaire`='"+Tr_Commentaire+"', "+
                                        "`Intrants`='"+Tr_Intrants+"', "+
                                        "`Produits_Conditionnement`='"+Tr_Produits_Conditionnement+"', "+
                                                "`Autres_Conditions`='"+Tr_Autres_Conditions+"', "+
                                                "`Photo_Conditions`='"+Tr_Photo_Conditions+"',  "+
                                                "`Produits_Conditionnement_Ap_Trans`='"+Tr_Produits_Conditionnement_Ap_Trans+"', "+
                                                "`Autres_Conditions_Stockage_Ap_Trans`='"+Tr_Autres_Conditions_Ap_Trans+"', "+
                                                "`Photo_Conditionnement_Ap_Trans`='"+Tr_Photo_conditionnementAp_trans+"', "+
                                                "`Code_Categorie`="+Tr_Code_categorie+", "+
                                                "`Code_Type_Produit`="+Tr_Code_Type_Produit+", " +
                                                "`Adresse`='"+Tr_Coord+"', " +
                                                "`PTT`='"+Tr_PTT+"' " +
                                                "WHERE (Date_Insertion_Phone = '" + Date_Insertion_Phone + "')";

                                        Log.d("QUERY",SQL);
                                        // Post-transformation fields take the places reserved for
                                        // them in the parameter order; loading date, place and
                                        // price go empty.
                                        Update_Produit(Tr_Nom_Produit,"", "TRANSFORMATION", Tr_Produit_Parent, Tr_Date_Prod,"",Tr_DateP_Prod,Tr_Date_Dech,"",Tr_Commentaire,Tr_Intrants ,Tr_Produits_Conditionnement,Tr_Autres_Conditions ,Tr_Photo_Conditions.replace("; Oui",""),"","","",Tr_Produits_Conditionnement_Ap_Trans,Tr_Autres_Conditions_Ap_Trans,Tr_Photo_conditionnementAp_trans.replace("; Oui",""),Tr_Code_Compte,Tr_Code_categorie,Tr_Code_Type_Produit,"",Date_Insertion_Phone, Tr_Coord,Tr_PTT,"");
                                        return;
                                }

                                break;

                            case "COMMERCIALISATION":

                                switch (Ind_Form)
                                {
                                    case 1:
                                        // Same order of checks as transformation: company, product
                                        // name, group, family, product type.
                                        if(editText_Compagnie_Com_Id.getText().toString().equals(""))
                                        {editText_Compagnie_Com_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return;}
                                        else if(editText_NomPrd_Com_Id.getText().toString().equals(""))
                                        {editText_NomPrd_Com_Id.setError("Ce champ doit être renseigné.");editText_NomPrd_Com_Id.requestFocus(); return;}
                                        else if(spinner_Gr_Cat_Com_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return;}
                                        else if(spinner_Cat_Com_Cat.getSelectedItemPosition() < 1)
                                        {Snackbar.make(clickedView, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show();return;}
                                        else if(spinner_Cat_Com_Type.getSelectedItemPosition() < 1)
                                        { Snackbar.make(clickedView, "Veuillez sélectionner une forme", Snackbar.LENGTH_LONG).show(); return;}
                                        break;

                                    case 2:
                                        if(editText_DateR_Com_Rec.getText().toString().equals(""))
                                        {editText_DateR_Com_Rec.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateR_Com_Rec.requestFocus(); return;}
                                        break;

                                    case 3:
                                        if(editText_Cond_Com_Cond.getText().toString().equals(""))
                                        {editText_Cond_Com_Cond.setError("Ce champ doit être renseigné.");editText_Cond_Com_Cond.requestFocus(); return;}
                                        break;

                                    case 4:

                                        String Co_Nom_Produit = editText_NomPrd_Com_Id.getText().toString().trim().replace("'","''");
                                        String Co_Produit_Parent; if(NB_Produit_Parent > 0){Co_Produit_Parent = Get_Produit_Parent_String();}else{Co_Produit_Parent = "";}
                                        String Co_Prix_Unitaire = editText_Prix_Unit_Com_Id.getText().toString();
                                        // The price is inserted unquoted in the UPDATE, so an
                                        // empty field becomes "0" to keep a value between the
                                        // equals sign and the following comma.
                                        if(Co_Prix_Unitaire.equals("")){Co_Prix_Unitaire="0";}
                                        String Co_Date_Dech = editText_DateR_Com_Rec.getText().toString();
                                        String Co_Date_Proem = editText_DateP_Com_Prod.getText().toString();
                                        String Co_PTTC = editText_PTT_Com_Rec.getText().toString().trim().replace("'","''");

                                        // An empty expiry becomes the sentinel, as in the
                                        // transformation step.
                                        if(Co_Date_Proem.equals("")){Co_Date_Proem = "1970-12-31";}
                                        String Co_Commentaire = WYSIWYG_HTML.trim().replace("'","''");

                                        String Co_Produits_Conditionnement = editText_Cond_Com_Cond.getText().toString().trim().replace("'","''");
                                        String Co_Autres_Conditions = editText_Stock_Com_Cond.getText().toString().trim().replace("'","''");
                                        String Co_Photo_Conditions;
                                        if(DOSSIER.equals("") == false && FICHIER.equals("") == false)
                                        {String fich=String.valueOf(image_Stock_Com_Cond.getTag());File from = new File("mnt/sdcard/Koumi/"+DOSSIER,fich); File to = new File("mnt/sdcard/Koumi/.Params",fich); from.renameTo(to); Co_Photo_Conditions=fich;}
                                        else
                                        {Co_Photo_Conditions=String.valueOf(image_Stock_Com_Cond.getTag());}

                                        String Co_Code_Compte = fonction_BD_Params.Get_Parametre("ID_COMPTE");
                                        String Co_Code_categorie = Liste_Cat_Id[spinner_Cat_Com_Cat.getSelectedItemPosition()];
                                        String Co_Code_Type_Produit = Liste_Type_Prod_Id[spinner_Cat_Com_Type.getSelectedItemPosition()];
                                        String Co_Coord = fonction_BD_Params.Get_Parametre("LT") + "," + fonction_BD_Params.Get_Parametre("LG");


                                        // The form has no production-date field, so no production
                                        // date takes part in this comparison.
                                        if (NOM_PRODUIT.equals(Co_Nom_Produit) && PRODUIT_PARENT.equals(Co_Produit_Parent) && COMMENTAIRE.equals(Co_Commentaire) && DATE_PEREMPTION.equals(Co_Date_Proem) && DATE_DECHARGEMENT.equals(Co_Date_Dech) && PRODUITS_CONDITIONNEMENT.equals(Co_Produits_Conditionnement) && AUTRES_CONDITIONS.equals(Co_Autres_Conditions) && PHOTO_CONDITIONS.equals(Co_Photo_Conditions) && PRIX_UNITAIRE.equals(Co_Prix_Unitaire) && CODE_TYPE_PRODUIT.equals(Co_Code_Type_Produit) && PTTC.equals(Co_PTTC) && CODE_CATEGORIE.equals(Co_Code_categorie))
                                        {
                                            act.startActivity(new Intent(act, MainActivity.class));
                                            act.finish(); return;
                                        }
                                        SQL = "UPDATE `PRODUIT` SET "+
                                                "`Nom_Produit`='"+Co_Nom_Produit+"', "+
                                                "`Description`='', "+
                                                " `Produit_Parent`='"+Co_Produit_Parent+"', "+
                                                "`Date_Peremption`='"+Co_Date_Proem+"', "+
                                                "`Date_Dechargement`='"+Co_Date_Dech+"', "+
                                                "`Commentaire`='"+Co_Commentaire+"',  "+
                                                "`Produits_Conditionnement`='"+Co_Produits_Conditionnement+"', "+
                                                "`Autres_Conditions`='"+Co_Autres_Conditions+"', "+
                                                "`Photo_Conditions`='"+Co_Photo_Conditions+"',  "+
                                                "`Prix_Unitaire`="+Co_Prix_Unitaire+", "+
                                                "`Adresse`='"+Co_Coord+"', " +
                                                "`PTT`='"+Co_PTTC+"',  "+
                                                "`Code_Categorie`="+Co_Code_categorie+", "+
                                                "`Code_Type_Produit`="+Co_Code_Type_Produit+" " +
                                                "WHERE (Date_Insertion_Phone = '" + Date_Insertion_Phone + "')";

                                        Log.d("QUERY",SQL);
                                        // The price is the last argument; production date and zone
                                        // are sent as empty strings.
                                        Update_Produit(Co_Nom_Produit,"", "COMMERCIALISATION", Co_Produit_Parent, "","",Co_Date_Proem,Co_Date_Dech,"",Co_Commentaire,"",Co_Produits_Conditionnement,Co_Autres_Conditions,Co_Photo_Conditions.replace("; Oui",""),"","","","","","",Co_Code_Compte,Co_Code_categorie,Co_Code_Type_Produit,"",Date_Insertion_Phone, Co_Coord,Co_PTTC,Co_Prix_Unitaire);
                                        return;
                                }
                                break;
                        }

                        // Advances one step; on reaching the last step, Next turns into VALIDER
                        // with a left icon. Only the new step's layout stays visible and the title
                        // is updated. Previous is shown afterwards because the step is now at
                        // least 2.
                        if (Ind_Form< NB_Form)
                        {
                            Ind_Form=Ind_Form+1;

                            if (Ind_Form== NB_Form)
                            {
                                Inserer_produit_btn_fab.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.valider), null, null, null);
                                Inserer_produit_btn_fab.setText("VALIDER");
                            }
                            for (int i = 0; i< List_Layout.length; i++)
                            {
                                List_Layout[i].setVisibility(View.GONE);
                            }

                            List_Layout[Ind_Form-1].setVisibility(View.VISIBLE);
                            mainToolbar.setTitle(Ind_Form+"/"+NB_Form);
                        }

                        Prec_produit_btn_fab.setVisibility(View.VISIBLE);
                    }

                });
                // Closed once every listener is wired; the group listeners open and close their
                // own cursors.
                categorie.close();
                }
            }
            cc.close();
        }
        catch(Exception ex)
        {
            // An exception during loading or setup ends onCreate with its message as a toast;
            // parts not yet reached stay unset.
            Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Joins the parent codes, each followed by a semicolon, and only writes the result to the log;
     * A12 and B7 log "A12;B7;".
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
        // Back first stops a running scan without restarting the screen, then steps back through
        // the form, and from step 1 returns to MainActivity.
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
        // The profile action's icon is replaced by the saved logo when that file exists in
        // .Params.
        if(Fichier_Profil.exists()) {
            MenuItem Logo = menu.findItem(R.id.action_profil);
            Logo.setIcon(Drawable.createFromPath("/mnt/sdcard/Koumi/.Params/logo.jpeg"));
        }
        return true;
    }

    /**
     * The settings item is consumed with no action; the profile item opens the account information
     * dialog.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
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
        // Request codes 1 and 2 update the profile picture of the information dialog; 8 and 9
        // update the form photo picked through SelectImage. Code 1 reads the thumbnail bitmap from
        // the result's "data" extra and resizes it to 500.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Bitmap newprofilPicture = (Bitmap) data.getExtras().get("data");
            newprofilPicture = MainActivity.GetResizedBitmap(newprofilPicture,500);
            Connexion_image.setImageBitmap(newprofilPicture);
        }
        else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
            // A gallery URI is resolved to a file path through the MediaStore DATA column, then
            // decoded and resized to 500.
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            if(selectedImage!=null){
                Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);
                if(c!=null){
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    Bitmap newprofilPicture = BitmapFactory.decodeFile(picturePath);
                    // No file path (cloud or document provider) or an unreadable file: the image stays as it was.
                    if (newprofilPicture == null) { c.close(); Toast.makeText(ctx, "Image illisible", Toast.LENGTH_SHORT).show(); return; }
                    newprofilPicture = MainActivity.GetResizedBitmap(newprofilPicture,500);
                    Connexion_image.setImageBitmap(newprofilPicture);

                    try {
                        // The resized profile picture is saved to .Temp/logo.jpeg; the information
                        // dialog's save moves it into .Params after the server accepts.
                        FileOutputStream Fichier_Image = new FileOutputStream("/mnt/sdcard/Koumi/.Temp/logo.jpeg");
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
                // The camera wrote the full picture to its output file: .Temp plus the slot's
                // generated name, since the click handlers here set both folders to .Temp. The tag
                // receives that name so the final step finds and moves the file.
                if(Choix_Photo == 1)
                {
                    // Clearing the drawable also clears the URI the view remembers, so setImageURI
                    // reloads even when the path matches the previously shown one.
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
            // Gallery pick for a form photo: the decoded, resized image is written as JPEG at
            // quality 100 under the slot's folder and generated name, then tagged, so at submit it
            // is handled exactly like a camera photo.
            Uri selectedImage = data.getData();
            String[] filePath = {MediaStore.Images.Media.DATA};
            if(selectedImage!=null){
                Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);
                if(c!=null){
                    c.moveToFirst();
                    int columnIndex = c.getColumnIndex(filePath[0]);
                    String picturePath = c.getString(columnIndex);
                    Bitmap newprofilPicture = BitmapFactory.decodeFile(picturePath);
                    // No file path (cloud or document provider) or an unreadable file: the image stays as it was.
                    if (newprofilPicture == null) { c.close(); Toast.makeText(ctx, "Image illisible", Toast.LENGTH_SHORT).show(); return; }
                    newprofilPicture = MainActivity.GetResizedBitmap(newprofilPicture,500);
                    imageView.setImageBitmap(newprofilPicture);

                    try {
                        FileOutputStream Fichier_Image = null;
                        if(Choix_Photo == 1)
                        {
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
        // Ensures the Koumi folder, the target folder and .Temp exist, then offers camera,
        // gallery, deletion or cancel. Camera and gallery launch request codes 8 and 9, whose
        // results land in the shared imageView; deletion acts at once on the view passed in.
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

        // Choices are matched by their label text, so a renamed label must be changed in the
        // checks below as well.
        final CharSequence[] options = {"Caméra", "Galerie", "Supprimer l'image", "Annuler"};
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
                        act.startActivityForResult(intentPicture, 8);
                    }
                    catch (Exception e)
                    {
                        Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
                else if (options[item].equals("Galerie")) {
                    // ACTION_PICK on external images returns a content URI, handled under request
                    // code 9.
                    Intent gallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    act.startActivityForResult(gallery, 9);
                }
                else if (options[item].equals("Supprimer l'image")) {
                    try {
                        // Deletion removes the file named by the parameters, empties the slot's
                        // folder and name so submit skips the move, and resets the view to the
                        // placeholder with an empty tag, making the stored photo value empty.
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

    void Actualiser_ListView()
    {
        // Installs a fresh adapter so the list redraws from the current parent lists; it needs
        // Prod_ListView assigned by ViewDialog_Produit_Parent.
        customAdapter = new CustomAdapter();
        Prod_ListView.setAdapter(customAdapter);
    }

    /**
     * Joins the parent codes with commas and drops the last comma: A12 and B7 give "A12,B7", and
     * an empty list gives "". onCreate splits this same format when loading.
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
     * Stops the camera and clears the scan flag. With true, it starts a fresh instance of this
     * activity and finishes this one; the new instance rebuilds from the static Operation and
     * Date_Insertion_Phone, while instance state such as the parent list starts over. The callers
     * here pass false.
     */
    public void QrStop(boolean Activity_Actualiser) {
        mScannerView.stopCamera();
        Scan_En_Cours = 0;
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
            // The scan dialog closes and the camera stops before the lookup, so the scanner is
            // idle while the request is pending.
            dialog_scan.dismiss();
            if (Scan_En_Cours == 1) //Se met à 1 lorsque l'utilisateur commence à scanner les QR Code
            {
                QrStop(false);
            }

            // The decoded text is sent as parameter Code to get_produit_by_code.php.
            String[] Param = {"Code"};
            String[] Valeur = {result.getText().toString()};

            Fonction_Recherche_Serveur.FC_Recherche(ctx,Fonction_Constants.Get_Url("get_produit_by_code.php"),Param,Valeur, true, true, new Fonction_Recherche_Serveur.VolleyCallback(){
                @Override
                public void onSuccess(String[] Result) {
                    // A reply whose first element is "N" carries a JSON array, of which only the
                    // first object is read. Resultat equal to OK in any letter case appends the
                    // returned code and product label and raises the count; any other value shows
                    // the unknown-product message. Parse errors are ignored, and an open
                    // parent-list dialog is not redrawn.
                    if(Result[0].equals("N")){
                        try{
                            JSONArray Jarray = new JSONArray(Result[1]);
                            JSONObject JObjet = Jarray.getJSONObject(0);
                            if (JObjet.getString("Resultat").toUpperCase().equals("OK")) {
                                NB_Produit_Parent++;
                                Liste_Produit_Parent.add(JObjet.getString("Code_Produit"));
                                Liste_Produit_Parent_Label.add(JObjet.getString("Produit"));
                            }
                            else{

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

    /**
     * Scans are refused once 10 parents are held. The scanner view fills a cancelable dialog whose
     * cancel listener stops the camera. The result handler is set before startCamera so the first
     * decoded frame already has a receiver, and the flag is raised last.
     */
    public void Scanner() {
        //Scanner
        if(NB_Produit_Parent < 10) //10 TODO Mettre la constante dans un fichier de paramètres
        {
            mScannerView = new ZXingScannerView(ctx);
            dialog_scan = new Dialog(act);
            dialog_scan.setTitle("Scan");
            // The title set just above is hidden by the no-title window feature; both are applied
            // before setContentView.
            dialog_scan.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_scan.setCancelable(true);

            dialog_scan.setContentView(mScannerView);

            dialog_scan.show();

            dialog_scan.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (Scan_En_Cours == 1) {
                        QrStop(false);
                    }
                }
            });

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

    void Update_Produit(String Nom_Produit, String Description, String Operation_Produit, String Prod_Parent,String Date_Production,
                        String Date_Arrivee,String Date_Peremption, String Date_Dechargement, String Date_Chargement,String Commentaire,
                        String Intrants, String Produits_Conditionnement,String Autres_Conditions,String Photo_Conditions,String Lieu_Dechargement,
                        String Photo_Dechargement, String Coordonnees, String Produits_Conditionnement_Ap_Trans,
                        String Autres_Conditions_Stockage_Ap_Trans, String Photo_Conditionnement_Ap_Trans, String Id_Compte, String Code_Categorie,
                        String Code_Type_Produit, String Code_Zone_Production, String Date_Insertion_Phone, String Adresse, String PTT, String Prix_Unitaire)
    {
        // Sends the edited record to update_produit.php. Param and Values are parallel arrays of
        // 29 entries: CODE_PRODUIT first, then the 28 arguments in declaration order. Adding a
        // field means adding it at the same index in both arrays and in every caller.
        new Fonction_Constants(ctx);

        //Enregistrement sur le serveur
            String[] Param = {"Code_Produit","Nom_Produit","Description","Operation_Produit","Produit_Parent","Date_Production",
                              "Date_Arrivee","Date_Peremption","Date_Dechargement","Date_Chargement","Commentaire","Intrants","Produits_Conditionnement",
                              "Autres_Conditions","Photo_Conditions","Lieu_Dechargement","Photo_Dechargement","Coordonnees",
                              "Produits_Conditionnement_Ap_Trans","Autres_Conditions_Stockage_Ap_Trans","Photo_Conditionnement_Ap_Trans",
                              "Id_Compte","Code_Categorie","Code_Type_Produit","Code_Zone_Production","Date_Insertion_Phone","Adresse","PTT","Prix_Unitaire"
                            };
            String[] Values = {CODE_PRODUIT, Nom_Produit, Description, Operation_Produit, Prod_Parent, Date_Production, Date_Arrivee,
                               Date_Peremption,Date_Dechargement,Date_Chargement,Commentaire,Intrants,Produits_Conditionnement,
                               Autres_Conditions,Photo_Conditions,Lieu_Dechargement,Photo_Dechargement,Coordonnees,
                               Produits_Conditionnement_Ap_Trans,Autres_Conditions_Stockage_Ap_Trans,Photo_Conditionnement_Ap_Trans,
                               Id_Compte,Code_Categorie,Code_Type_Produit,Code_Zone_Production,Date_Insertion_Phone,Adresse, PTT, Prix_Unitaire
                                };

            for (int i = 0; i < Values.length; i++)
            {
                // Concatenating "" turns a null argument into the text "null" and leaves other
                // strings unchanged.
                Values[i] = Values[i]+"";
            }

            Fonction_Recherche_Serveur.FC_Recherche(ctx,Fonction_Constants.Get_Url("update_produit.php"),Param,Values, true, true, new Fonction_Recherche_Serveur.VolleyCallback(){
                @Override
                public void onSuccess(String[] Result) {
                    Log.d(Result[0], Result[1]);
                    // Success needs a reply code "N" and a body of "O"; only then is the prepared
                    // SQL passed to Insert_Param, the product's PDF in Fichiers deleted and
                    // MainActivity reopened. Another body shows error K006, another reply code
                    // shows the body text, and exceptions inside are only logged.
                    if (Result[0].equals("N")) {
                        try {
                            if (Result[1].equals("O")) {
                                //Insert dans le SQL
                                fonction_BD_App.Insert_Param(SQL,ctx);

                                File Fiche_PDF = new File("/mnt/sdcard/Koumi/Fichiers/" + CODE_PRODUIT + ".pdf");
                                if(Fiche_PDF.exists()){Fiche_PDF.delete();}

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

    /**
     * Account information dialog. Being static, it works through the activity argument and the
     * static Connexion_image, and can be opened from any instance.
     */
    public static class ViewDialog_Informations {

        //Dialog des informations du compte
        public void showDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle("Informations sur le compte");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_informations_layout);

            final EditText Connexion_Nom = (EditText) dialog.findViewById(R.id.connexion_Nom);
            final EditText Connexion_Prenoms = (EditText) dialog.findViewById(R.id.connexion_Prenoms);
            final EditText Connexion_Compagnie = (EditText) dialog.findViewById(R.id.connexion_Compagnie);
            // Assigned before any picture can be chosen; onActivityResult's profile branches draw
            // into this view.
            Connexion_image = (ImageView) dialog.findViewById(R.id.connexion_image);

            FloatingActionButton fab_Save_Info = (FloatingActionButton) dialog.findViewById(R.id.fab_Save_Info);

            // Name, surname and company are read from the parameter store each time the dialog
            // opens.
            Connexion_Nom.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("NOM_COMPTE"));
            Connexion_Prenoms.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("PRENOMS_COMPTE"));
            Connexion_Compagnie.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("NOM_COMPAGNIE"));

            //Affichage du logo s'il existe
            File file = new File("/mnt/sdcard/Koumi/.Params/logo.jpeg");
            if (file.exists()) {
                Connexion_image.setImageURI(Uri.parse("" + file));
            }

            fab_Save_Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Name and surname are required; the company may be left empty.
                    if(Connexion_Nom.getText().toString().length() < 1){
                        Connexion_Nom.setError("Veuillez renseigner ce champ");
                        Connexion_Nom.requestFocus();
                    }
                    else if(Connexion_Prenoms.getText().toString().length() < 1){
                        Connexion_Prenoms.setError("Veuillez renseigner ce champ");
                        Connexion_Prenoms.requestFocus();
                    }
                    else
                    {
                        new Fonction_Constants(activity);
                        //Enregistrement serveur
                        final String[] Param_cles = {"Id_Compte", "Nom_Compte", "Prenoms_Compte", "Nom_Compagnie"};
                        // Values go to set_sup_glob_params.php first; the local parameters change
                        // only when the reply code is "N".
                        String[] Param_valeurs = {new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE"),
                                "" + Connexion_Nom.getText().toString(), "" + Connexion_Prenoms.getText().toString(), "" + Connexion_Compagnie.getText().toString()};
                        Fonction_Recherche_Serveur.FC_Recherche(activity, Fonction_Constants.Get_Url("set_sup_glob_params.php"), Param_cles, Param_valeurs, true, true, new Fonction_Recherche_Serveur.VolleyCallback() {
                            @Override
                            public void onSuccess(String[] Resultats) {
                                if (Resultats[0].equals("N")) {
                                    try {
                                        //Mise a jour des parametres locaux
                                        new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).update_PARAM("NOM_COMPTE", "" + Connexion_Nom.getText().toString(), activity);
                                        new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).update_PARAM("PRENOMS_COMPTE", "" + Connexion_Prenoms.getText().toString(), activity);
                                        new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).update_PARAM("NOM_COMPAGNIE", "" + Connexion_Compagnie.getText().toString(), activity);
                                        //Deplacement du logo temporaire
                                        if (new File("mnt/sdcard/Koumi/.Temp/logo.jpeg").exists()) {
                                            // The temporary logo saved by onActivityResult request
                                            // code 2 becomes the kept logo in .Params, which
                                            // onCreateOptionsMenu and this dialog display.
                                            new File("mnt/sdcard/Koumi/.Temp/logo.jpeg").renameTo(new File("mnt/sdcard/Koumi/.Params/logo.jpeg"));
                                        }
                                        //Envoi du logo
                                        activity.startService(new Intent(activity, FTP_Service.class));
                                        // The upload is named logo_<account id>.jpeg and targets
                                        // Dir_Logo, using the logo path relative to the Koumi
                                        // folder.
                                        FTP_Service.Envoyer_Logo(activity, ".Params/logo.jpeg",
                                                "logo_" + new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE") + ".jpeg",
                                                "Dir_Logo");
                                        // The screen restarts only once the server has accepted the
                                        // values. The restart intent is built from
                                        // MainActivity.SMS_Cont, not from activity. Any failure in
                                        // this block is caught and ignored, so none of these steps
                                        // reports an error.
                                        activity.startActivity(new Intent(MainActivity.SMS_Cont, Produit_Modification.class));
                                        activity.finish();
                                    } catch (Exception e) {
                                    }
                                } else {
                                    Log.d(Resultats[0], Resultats[1]);
                                }
                            }
                        });
                    }
                }
            });
            // Picture choice is delegated to Fonctions_2.SelectImage with the dialog's image view.
            Connexion_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new Fonctions_2(activity, activity).SelectImage(Connexion_image);
                }
            });
            dialog.show();
        }
    }

    /**
     * Inner class, so it reaches the activity's zone spinner and arrays and rebuilds them after a
     * save. Latitude and longitude start from the stored LT and LG.
     */
    public class ViewDialog_Zone_Production {

        //Dialog d'ajout d'une zone de production
        public void showDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle("Zone de production");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog_zone);

            final EditText Zone_Nom = (EditText) dialog.findViewById(R.id.zone_Nom);
            final EditText Zone_Lat = (EditText) dialog.findViewById(R.id.zone_Lat);
            final EditText Zone_Long = (EditText) dialog.findViewById(R.id.zone_Long);

            FloatingActionButton fab_Save_Info = (FloatingActionButton) dialog.findViewById(R.id.fab_Save_Info);
            FloatingActionButton fab_Pos_GPS = (FloatingActionButton) dialog.findViewById(R.id.fab_Pos_GPS);

            Zone_Nom.setText("");
            Zone_Lat.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
            Zone_Long.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));


            fab_Save_Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The name must be non-blank after trimming and absent from ZONE_PRODUCTION
                    // locally; quotes are doubled for the lookup literal, and the match is on
                    // exact text.
                    if(Zone_Nom.getText().toString().trim().length() < 1){
                        Zone_Nom.setError("Veuillez renseigner ce champ");
                        Zone_Nom.requestFocus();
                    }
                    else
                    {
                        Fonction_BD_APP fonction_bd_app = new Fonction_BD_APP(activity, "", null, Fonction_Constants.BD_VERSION);
                        Cursor c = fonction_bd_app.Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Nom_Zone_Production ='" + Zone_Nom.getText().toString().trim().replace("'","''") + "'", activity);
                        int Nb_Zones = c.getCount(); c.close();
                        if(Nb_Zones>=1){
                            Zone_Nom.setError("Cette zone existe déjà");
                            Zone_Nom.requestFocus();
                        }
                        else
                        {
                            new Fonction_Constants(activity);
                            //Enregistrement serveur
                            final String[] Param_cles = {"Id_Compte", "Nom_Zone_Production", "Coordonnees_Zone_Production", "Action"};
                            // The new zone is sent with Action INSERTION and coordinates joined
                            // from the two fields with a comma.
                            String[] Param_valeurs = {new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE"),
                                    Zone_Nom.getText().toString().trim(), "" + Zone_Lat.getText().toString().trim() + "," + Zone_Long.getText().toString().trim(), "INSERTION",};
                            Fonction_Recherche_Serveur.FC_Recherche(activity, Fonction_Constants.Get_Url("i_d_u_g_zone.php"), Param_cles, Param_valeurs, true, true, new Fonction_Recherche_Serveur.VolleyCallback() {
                                @Override
                                public void onSuccess(String[] Resultats) {
                                    if (Resultats[0].equals("N")) {
                                        try {
                                            try {
                                                JSONArray jsonArray = new JSONArray(Resultats[1]);
                                                JSONObject jsonObject;
                                                String[] tab_Resultat = new String[jsonArray.length()];
                                                for (int i = 0; i < tab_Resultat.length; i++) {
                                                    jsonObject = jsonArray.getJSONObject(i);
                                                    // For each returned object with Resultat "1", its
                                                    // Code text is passed to Insert_Param, the dialog
                                                    // closes, and the zone arrays and spinner are
                                                    // rebuilt from the table. The rebuilt spinner starts
                                                    // on the prompt, so the new zone must then be
                                                    // selected by hand.
                                                    if(jsonObject.getString("Resultat").equals("1")){
                                                        //Enregistrement local du code retourne
                                                        Fonction_BD_APP fonction_bd_app = new Fonction_BD_APP(activity, "", null, Fonction_Constants.BD_VERSION);
                                                        fonction_bd_app.Insert_Param(jsonObject.getString("Code"), activity);
                                                        dialog.dismiss();
                                                        //Chargement des zones de production
                                                        Cursor c_Zone = fonction_BD_App.Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Code_Zone_Production <> 0", ctx);
                                                        Liste_Zone_Id = new String[c_Zone.getCount() + 1];
                                                        Liste_Zone_Nom = new String[c_Zone.getCount() + 1];
                                                        //LE 1er ELEMENT DE LA LISTE EST A VIDE (LE SELECTIONNER DEFAUTS
                                                        Liste_Zone_Id[0] = "";
                                                        Liste_Zone_Nom[0] = "Sélectionner une zone de production";
                                                        //On boucle sur le curseur pour les valeurs
                                                        int i_c_Zone = 1;
                                                        while (c_Zone.moveToNext()) {
                                                            Liste_Zone_Id[i_c_Zone] = c_Zone.getString(c_Zone.getColumnIndex("Code_Zone_Production"));
                                                            Liste_Zone_Nom[i_c_Zone] = c_Zone.getString(c_Zone.getColumnIndex("Nom_Zone_Production"));
                                                            i_c_Zone++;
                                                        }
                                                        c_Zone.close();
                                                        ArrayAdapter adapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Zone_Nom);
                                                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                                        spinner_Zone_Prod_Id.setAdapter(adapter);
                                                    }
                                                    else
                                                    {
                                                        Zone_Nom.setError("Echec d'enregistrement!");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                                Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();
                                            }
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        Log.d(Resultats[0], Resultats[1]);
                                    }
                                }
                            });
                        }
                    }
                }
            });
            // Same timing as the transport position button: fields filled at once, refilled from
            // LT and LG at 1000 ms, dialog closed at 2000 ms.
            fab_Pos_GPS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Zone_Lat.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                    Zone_Long.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                    new Fonction_GPS(activity, activity);
                    //Dialog de chargement
                    final AlertDialog alertDialog_Chargement = new AlertDialog.Builder(activity).create();
                    alertDialog_Chargement.setTitle("Chargement...");
                    alertDialog_Chargement.setIcon(R.drawable.chargement);
                    final ProgressBar progressBar = new ProgressBar(activity);
                    progressBar.setIndeterminate(true);
                    alertDialog_Chargement.setView(progressBar);
                    alertDialog_Chargement.setCancelable(false);
                    alertDialog_Chargement.show();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Fonction_GPS(activity, activity);
                        }
                    }, 1000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Fonction_GPS(activity, activity);
                        }
                    }, 1000);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            new Fonction_GPS(activity, activity);
                            alertDialog_Chargement.dismiss();
                        }
                    }, 2000);
                    //Recherche du parametre de localisation
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Zone_Lat.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                            Zone_Long.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                        }
                    }, 1000);
                }
            });
            dialog.show();
        }
    }

    /**
     * Shows the parent list in a dialog. It stores the list view in Prod_ListView so a removal in
     * CustomAdapter can rebuild it through Actualiser_ListView.
     */
    public class ViewDialog_Produit_Parent {

        //Dialog de la liste des produits parents
        public void showDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle("Produits");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog_produit_parent);

            Prod_ListView = (ListView) dialog.findViewById(R.id.cdpp_listView);


            customAdapter = new CustomAdapter();
            Prod_ListView.setAdapter(customAdapter);

            dialog.show();
        }
    }

    /**
     * Adapter over the two parent lists; rows are identified only by position, and getItem and
     * getItemId return fixed values.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Liste_Produit_Parent.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on each call. Each row shows "code - label"; for parents
            // loaded from the record the label is "Produit : code", so A12 shows as "A12 - Produit
            // : A12", while scanned parents show the label returned by the server.
            View v = getLayoutInflater().inflate(R.layout.custom_dialog_produit_parent_list, null);
            ImageView cdpp_imageButton = (ImageView) v.findViewById(R.id.cdpp_imageButton);
            TextView txt_Produit = (TextView) v.findViewById(R.id.cdpp_textView);
            try {
                //Remplissage des parametres
                txt_Produit.setText(Liste_Produit_Parent.get(position).toString() + " - " + Liste_Produit_Parent_Label.get(position).toString());
                cdpp_imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the same index from both lists to keep them aligned, lowers the
                        // count and installs a new adapter, so the position captured by each row
                        // matches the shortened list.
                        Liste_Produit_Parent.remove(position);
                        Liste_Produit_Parent_Label.remove(position);
                        NB_Produit_Parent = NB_Produit_Parent - 1;

                        Actualiser_ListView();
                    }
                });
            } catch (Exception e) {
            }
            return v;
        }
    }
}
