/*
 * Records one product entry through a paged form and, on its last page, inserts one row into the
 * local PRODUIT table, then opens MainActivity on tab 2. The static Operation value picks which of
 * four layout groups is shown: PRODUCTION, TRANSPORTATION, TRANSFORMATION or COMMERCIALISATION.
 * onCreate fills that group's spinners from local tables and wires its date pickers, photo
 * pickers, QR scanner and zone dialog. The next and previous buttons then move Ind_Form through
 * List_Layout, and each page is checked before the form advances. Photo choices pass through the
 * static DOSSIER/FICHIER and DOSSIER2/FICHIER2 pairs and the image view tags. Parent products,
 * added by scanning, collect in Liste_Produit_Parent and are joined into the inserted row.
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
 * Implements ZXingScannerView.ResultHandler so the scanner view built in Scanner can deliver each
 * decoded code to handleResult. The instance fields hold the page state (Ind_Form starts at 1,
 * NB_Form is set per operation) and the id/name array pairs behind every spinner. In each pair,
 * index 0 holds an empty id and a prompt label, so a spinner's selected position is also the index
 * of its id.
 */
public class Produit_Insertion extends AppCompatActivity implements ZXingScannerView.ResultHandler
{
    // Etape
    int Scan_En_Cours=0, NB_Form=0,Ind_Form=1; CustomAdapter customAdapter; ListView Prod_ListView; Button Prec_produit_btn_fab,Inserer_produit_btn_fab; static String Operation;
   // liste déroulante
    String[] Liste_Zone_Id,Liste_Zone_Nom,Liste_Groupe_Cat_Id, Liste_Groupe_Cat_Nom,Liste_Cat_Id, Liste_Cat_Nom,Liste_Type_Prod_Id, Liste_Type_Prod_Nom;
    /**
     * Parallel lists of parent product codes and their display labels. Entry i of one list matches
     * entry i of the other, so handleResult appends to both and the remove button in CustomAdapter
     * removes from both at the same position. NB_Produit_Parent is changed in those same places;
     * the submit code reads it to decide whether to join the codes, and Scanner refuses to open
     * once it reaches 10.
     */
    List Liste_Produit_Parent= new ArrayList<>(), Liste_Produit_Parent_Label= new ArrayList<>(); int NB_Produit_Parent=0;
    // Gestion des couches
    LinearLayout[] List_Layout;
    /**
     * Folder and file name of the first photo slot, relative to the application's root folder on
     * the SD card. A photo listener sets them before SelectImage, the camera, gallery and delete
     * paths use them, and the submit code moves a photo only when both are non-empty. Because they
     * are static they keep their values across listener calls and into onActivityResult.
     */
    static String DOSSIER="", FICHIER="";
    /**
     * imageView is the view that the next picker result fills. Each photo listener points it at
     * its own view before calling SelectImage, and onActivityResult cases 8 and 9 write the bitmap
     * and the file-name tag into whichever view it names at that moment. dialog_scan keeps the
     * scanner dialog so handleResult can close it.
     */
    static ImageView imageView; static Dialog dialog_scan;
    /**
     * Choix_Photo chooses the photo slot: 1 means DOSSIER/FICHIER, any other value means
     * DOSSIER2/FICHIER2, in SelectImage and onActivityResult alike. Choix_Qr_Code is set to 2 or 3
     * by the transformation and commercialisation scan buttons and tested in handleResult.
     * Connexion_image is the view filled by onActivityResult request codes 1 and 2.
     */
    static int Choix_Photo=1, Choix_Qr_Code=1; String NOMouSOCIETE=""; static ImageView Connexion_image;
    /**
     * Kept as a field rather than a local so the zone dialog can swap in a new adapter after a
     * zone has been saved.
     */
    Spinner spinner_Zone_Prod_Id;
    /**
     * HTML text read as the comment on the final page of every operation. It is trimmed and its
     * single quotes are doubled before it goes into the SQL text; this class only reads it.
     */
    public static String WYSIWYG_HTML = "";
    /**
     * Created afresh on each Scanner call. The same instance is stopped by QrStop, so every QrStop
     * call must follow at least one Scanner call.
     */
    private static ZXingScannerView mScannerView;
    /**
     * Both alias this activity so anonymous listeners and inner classes can pass it where a
     * Context or an Activity is needed.
     */
    Context ctx = this; Activity act = this;
    /**
     * Permission helper built with this activity twice; onCreate calls ALL_PERMISSION on it before
     * creating the application folders.
     */
    Fonction_Permissions fonction_permissions = new Fonction_Permissions(this, this);
    /**
     * Parameter store, read through Get_Parametre for keys such as ID_COMPTE, TYPE_LICENCE, LT, LG
     * and LOGO_COMPAGNIE. Several places build a fresh Fonction_BD_Params with the same arguments
     * instead of using this field.
     */
    Fonction_BD_Params fonction_BD_Params = new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
    /**
     * Application database helper: Get_Info runs a SELECT and returns a Cursor that the caller
     * must close, and Insert_Param runs an insert statement given as text.
     */
    Fonction_BD_APP fonction_BD_App = new Fonction_BD_APP(ctx, "", null, Fonction_Constants.BD_VERSION);
    Fonctions_2 fonctions = new Fonctions_2(ctx, act);
    /**
     * Builds the whole screen in one pass: toolbar, folders, account name, view lookups, then one
     * branch per Operation that loads lists and wires listeners, and finally the shared navigation
     * buttons. Any exception thrown in the large try block is shown as a toast, and the rest of
     * the setup is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.produit_insertion);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        // The subtitle is a fixed string. The title is overwritten by each operation branch with
        // the page counter Ind_Form/NB_Form.
        toolbar.setSubtitle("Version de test");
        setSupportActionBar(toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        // Permissions are requested before the block below writes folders to external storage.
        fonction_permissions.ALL_PERMISSION(); // Jeu de permission

        // Récupérer la date du système
        SimpleDateFormat date_format = new SimpleDateFormat("yyyy-MM-dd"); final String Date_JOUR = date_format.format(new Date());

        // Création du dossier de l'application --------------------------------------------------------
        try
        {
            // Four folders under the root: .Params is where a photo ends up after submit and where
            // the profile logo is read from, .Temp is where new photo files are first named, and
            // Fichiers is only created here.
            File NewRep = new File("/mnt/sdcard/Koumi/"), NewRepP = new File("/mnt/sdcard/Koumi/.Params/"),NewRepF = new File("/mnt/sdcard/Koumi/Fichiers/"),NewRepF2 = new File("/mnt/sdcard/Koumi/.Temp/");
            // mkdir makes one level only, so the root folder must exist before its three
            // subfolders; the checks run in that order for that reason.
            if (!NewRep.exists()) { NewRep.mkdir(); } if (!NewRepP.exists()) { NewRepP.mkdir(); } if (!NewRepF.exists()) { NewRepF.mkdir(); } if (!NewRepF2.exists()) { NewRepF2.mkdir(); }
        }
        catch (Exception e) { Toast.makeText(ctx, "Création du dossier de l'application impossible", Toast.LENGTH_SHORT).show(); }
        // Création du dossier de l'application --------------------------------------------------------

        // Activation du service de positionnement ------------------------------------------------------------------------------------------------------
        new Fonction_GPS(act,act);
        // Activation du service de positionnement ------------------------------------------------------------------------------------------------------

        try
        {
            // Afficher l'utilisateur ou la société
            if(fonction_BD_Params.Get_Parametre("TYPE_LICENCE").equals("1")) { NOMouSOCIETE=fonction_BD_Params.Get_Parametre("NOM_COMPTE")+" "+fonction_BD_Params.Get_Parametre("PRENOMS_COMPTE"); }
            else { NOMouSOCIETE=fonction_BD_Params.Get_Parametre("SIGLE_COMPAGNIE");}
            // PRODUCTION
            final EditText    editText_Nom_Prod_Id = (EditText)findViewById(R.id.editText_Nom_Prod_Id), editText_NomPrd_Prod_Id = (EditText)findViewById(R.id.editText_NomPrd_Prod_Id), editText_Intrans_Prod_Prod = (EditText)findViewById(R.id.editText_Intrans_Prod_Prod), editText_Date_Prod_Prod = (EditText)findViewById(R.id.editText_Date_Prod_Prod), editText_Cond_Prod_Cond = (EditText)findViewById(R.id.editText_Cond_Prod_Cond), editText_Stock_Prod_Cond  = (EditText)findViewById(R.id.editText_Stock_Prod_Cond);
            // Setting each photo view's tag to an empty string here means the submit code reads ""
            // for any slot that never received a picture.
            spinner_Zone_Prod_Id  = (Spinner) findViewById(R.id.spinner_Zone_Prod_Id); final ImageButton image_btn_ajout_zone = (ImageButton) findViewById(R.id.image_btn_ajout_zone); final Spinner spinner_Gr_Cat_Prod_Cat = (Spinner)findViewById(R.id.spinner_Gr_Cat_Prod_Cat), spinner_Cat_Prod_Cat = (Spinner)findViewById(R.id.spinner_Cat_Prod_Cat); ImageButton image_btn_DatePicker_Prod_Prod = (ImageButton) findViewById(R.id.image_btn_DatePicker_Prod_Prod);  View editText_Comment_Prod_Comment = findViewById(R.id.editText_Comment_Prod_Comment); final ImageView image_Stock_Prod_Cond = (ImageView) findViewById(R.id.image_Stock_Prod_Cond); image_Stock_Prod_Cond.setTag("");
            // TRANSPORTATION
            final EditText editText_Compagnie_Transp_Id = (EditText)findViewById(R.id.editText_Compagnie_Transp_Id), editText_NomPrd_Transp_Id = (EditText)findViewById(R.id.editText_NomPrd_Transp_Id), editText_DateE_Transp_Enl = (EditText) findViewById(R.id.editText_DateE_Transp_Enl), editText_PTT_Transp_Enl = (EditText) findViewById(R.id.editText_PTT_Transp_Enl), editText_Cond_Transp_Cond = (EditText)findViewById(R.id.editText_Cond_Transp_Cond), editText_Stock_Transp_Cond = (EditText)findViewById(R.id.editText_Stock_Transp_Cond);
            // Same empty-tag start for the transport loading photo; the other transport photo view
            // gets its empty tag on the next lines.
            final Spinner spinner_Gr_Cat_Transp_Cat = (Spinner)findViewById(R.id.spinner_Gr_Cat_Transp_Cat), spinner_Cat_Transp_Cat = (Spinner)findViewById(R.id.spinner_Cat_Transp_Cat); ImageButton image_btn_DatePicker_Transp_Enl = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transp_Enl); Button image_btn_Qr_Code_Transp_Enl = (Button) findViewById(R.id.image_btn_Qr_Code_Transp_Enl); Button image_btn_Qr_Code_Liste_Transp_Enl = (Button) findViewById(R.id.image_btn_Qr_Code_Liste_Transp_Enl);  final ImageView image_Stock_Transp_Cond = (ImageView) findViewById(R.id.image_Stock_Transp_Cond); image_Stock_Transp_Cond.setTag("");
            final EditText editText_DateD_Transp_Dech = (EditText)findViewById(R.id.editText_DateD_Transp_Dech), editText_Lieu_Transp_Dech = (EditText)findViewById(R.id.editText_Lieu_Transp_Dech), editText_Lieu_Lat_Transp_Dech=(EditText)findViewById(R.id.editText_Lieu_Lat_Transp_Dech),editText_Lieu_Long_Transp_Dech=(EditText)findViewById(R.id.editText_Lieu_Long_Transp_Dech);
            // image_Dech_Transp_Dech uses the second photo slot (Choix_Photo 2) in its listener,
            // so its tag and DOSSIER2/FICHIER2 belong together.
            ImageButton image_btn_DatePicker_Transp_Dech = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transp_Dech); final ImageView image_Dech_Transp_Dech = (ImageView) findViewById(R.id.image_Dech_Transp_Dech); image_Dech_Transp_Dech.setTag(""); ImageButton image_btn_Lieu_Pos_Transp_Dech= (ImageButton) findViewById(R.id.image_btn_Lieu_Pos_Transp_Dech); View editText_Comment_Transp_Comment = findViewById(R.id.editText_Comment_Transp_Comment);
            // TRANSFORMATION
            final EditText editText_Compagnie_Transf_Id = (EditText)findViewById(R.id.editText_Compagnie_Transf_Id), editText_NomPrd_Transf_Id = (EditText)findViewById(R.id.editText_NomPrd_Transf_Id); final Spinner spinner_Gr_Cat_Transf_Cat = (Spinner)findViewById(R.id.spinner_Gr_Cat_Transf_Cat), spinner_Cat_Transf_Cat = (Spinner)findViewById(R.id.spinner_Cat_Transf_Cat), spinner_Cat_Transf_Type = (Spinner)findViewById(R.id.spinner_Cat_Transf_Type); final EditText editText_DateR_Transf_Rec=(EditText)findViewById(R.id.editText_DateR_Transf_Rec);
            // The transformation receiving photo uses slot 1, and the after-transformation photo
            // set up on the next line uses slot 2.
            ImageButton image_btn_DatePicker_Transf_Rec = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transf_Rec); final EditText editText_PTT_Transf_Rec = (EditText)findViewById(R.id.editText_PTT_Transf_Rec); Button image_btn_Qr_Code_Transf_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Transf_Rec), image_btn_Qr_Code_Liste_Transf_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Liste_Transf_Rec); final EditText editText_Cond_Transf_Cond = (EditText)findViewById(R.id.editText_Cond_Transf_Cond), editText_Stock_Transf_Cond = (EditText)findViewById(R.id.editText_Stock_Transf_Cond); final ImageView image_Stock_Transf_Cond = (ImageView) findViewById(R.id.image_Stock_Transf_Cond); image_Stock_Transf_Cond.setTag("");
            final EditText editText_Intrans_Transf_Prod = (EditText)findViewById(R.id.editText_Intrans_Transf_Prod), editText_Date_Transf_Prod = (EditText)findViewById(R.id.editText_Date_Transf_Prod); ImageButton image_btn_DatePicker_Transf_Prod = (ImageButton) findViewById(R.id.image_btn_DatePicker_Transf_Prod); final EditText editText_DateP_Transf_Prod = (EditText)findViewById(R.id.editText_DateP_Transf_Prod); ImageButton image_btn_DatePickerP_Transf_Prod = (ImageButton) findViewById(R.id.image_btn_DatePickerP_Transf_Prod); final EditText editText_Cond_Transf_Cond_Ap = (EditText)findViewById(R.id.editText_Cond_Transf_Cond_Ap),editText_Stock_Transf_Cond_Ap=(EditText)findViewById(R.id.editText_Stock_Transf_Cond_Ap); final ImageView image_Stock_Transf_Cond_Ap = (ImageView) findViewById(R.id.image_Stock_Transf_Cond_Ap); image_Stock_Transf_Cond_Ap.setTag(""); View editText_Comment_Transf_Comment = findViewById(R.id.editText_Comment_Transf_Comment);
            // COMMERCIALISATION
            final EditText editText_Compagnie_Com_Id = (EditText)findViewById(R.id.editText_Compagnie_Com_Id), editText_NomPrd_Com_Id = (EditText)findViewById(R.id.editText_NomPrd_Com_Id), editText_Prix_Unit_Com_Id = (EditText)findViewById(R.id.editText_Prix_Unit_Com_Id); final Spinner spinner_Gr_Cat_Com_Cat = (Spinner)findViewById(R.id.spinner_Gr_Cat_Com_Cat), spinner_Cat_Com_Cat = (Spinner)findViewById(R.id.spinner_Cat_Com_Cat), spinner_Cat_Com_Type = (Spinner)findViewById(R.id.spinner_Cat_Com_Type); final EditText editText_DateR_Com_Rec=(EditText)findViewById(R.id.editText_DateR_Com_Rec);
            // Commercialisation has a single photo view, and it always uses slot 1.
            ImageButton image_btn_DatePicker_Com_Rec = (ImageButton) findViewById(R.id.image_btn_DatePicker_Com_Rec); final EditText editText_PTT_Com_Rec = (EditText)findViewById(R.id.editText_PTT_Com_Rec); Button image_btn_Qr_Code_Com_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Com_Rec), image_btn_Qr_Code_Liste_Com_Rec = (Button) findViewById(R.id.image_btn_Qr_Code_Liste_Com_Rec); final EditText editText_DateP_Com_Prod = (EditText)findViewById(R.id.editText_DateP_Com_Prod); ImageButton image_btn_DatePickerP_Com_Prod = (ImageButton) findViewById(R.id.image_btn_DatePickerP_Com_Prod); final EditText editText_Cond_Com_Cond = (EditText)findViewById(R.id.editText_Cond_Com_Cond), editText_Stock_Com_Cond=(EditText)findViewById(R.id.editText_Stock_Com_Cond); final ImageView image_Stock_Com_Cond = (ImageView) findViewById(R.id.image_Stock_Com_Cond); image_Stock_Com_Cond.setTag(""); View editText_Comment_Com_Comment = findViewById(R.id.editText_Comment_Com_Comment);

            // Intégration du RichEditText --------------------------------------------------------------------------------------------
            // Récupérer les éditeurs des commentaires
            RichEditor rich_Comment_Prod_Comment   = (RichEditor)editText_Comment_Prod_Comment.findViewById(R.id.rich_editor),
                       rich_Comment_Transp_Comment = (RichEditor)editText_Comment_Transp_Comment.findViewById(R.id.rich_editor),
                       rich_Comment_Transf_Comment = (RichEditor)editText_Comment_Transf_Comment.findViewById(R.id.rich_editor),
                       rich_Comment_Com_Comment    = (RichEditor)editText_Comment_Com_Comment.findViewById(R.id.rich_editor);

            // Chargement des paramètres
            Fonctions_2.RichTextBox Rich_Text_Box_Prod             = new Fonctions_2.RichTextBox(); Rich_Text_Box_Prod.LoadParams(editText_Comment_Prod_Comment);
            // Each comment container gets its own RichTextBox loaded from that container. The
            // submit code reads the comment from the static WYSIWYG_HTML rather than from these
            // editors.
            Fonctions_2.RichTextBox Rich_Text_Box_Transp           = new Fonctions_2.RichTextBox(); Rich_Text_Box_Transp.LoadParams(editText_Comment_Transp_Comment);
            Fonctions_2.RichTextBox Rich_Text_Box_Transf           = new Fonctions_2.RichTextBox(); Rich_Text_Box_Transf.LoadParams(editText_Comment_Transf_Comment);
            Fonctions_2.RichTextBox Rich_Text_Box_Com              = new Fonctions_2.RichTextBox(); Rich_Text_Box_Com.LoadParams(editText_Comment_Com_Comment);
            // Intégration du RichEditText --------------------------------------------------------------------------------------------

            image_btn_ajout_zone.setOnClickListener(new View.OnClickListener() {
                // Opens the add-zone dialog. When a zone is saved there, the dialog rebuilds
                // spinner_Zone_Prod_Id itself.
                public void onClick(View v) {
                    ViewDialog_Zone_Production alert = new ViewDialog_Zone_Production();
                    alert.showDialog(act);
                }
            });
            // These two buttons are shared by all four operations; their listeners are attached
            // after the operation branch, so an unknown Operation returns before they are wired.
            Prec_produit_btn_fab    = (Button) findViewById(R.id.prec_produit_btn_fab); Inserer_produit_btn_fab = (Button) findViewById(R.id.inserer_produit_btn_fab);

            // Préparer le formulaire selon l'opération
            if (Operation.equals("PRODUCTION")) // PRODUCTION
            {
                // Production has four pages: identification, production, packaging, comments. The
                // title starts as "1/4" because Ind_Form starts at 1.
                NB_Form=4; List_Layout=new LinearLayout[NB_Form]; toolbar.setTitle(Ind_Form+"/"+NB_Form);
                // Afficher la couche des productions
                RelativeLayout rel_lay_Production=(RelativeLayout)findViewById(R.id.rel_lay_Production); rel_lay_Production.setVisibility(View.VISIBLE);

                // Charger les couches
                LinearLayout ll_Prod_Id = (LinearLayout)findViewById(R.id.ll_Prod_Id), ll_Prod_Prod = (LinearLayout)findViewById(R.id.ll_Prod_Prod), ll_Prod_Cond = (LinearLayout)findViewById(R.id.ll_Prod_Cond),
                              ll_Comment_Prod = (LinearLayout)findViewById(R.id.ll_Comment_Prod); List_Layout[0]=ll_Prod_Id; List_Layout[1]=ll_Prod_Prod; List_Layout[2]=ll_Prod_Cond; List_Layout[3]=ll_Comment_Prod;

                // Chargement des pages
                editText_Nom_Prod_Id.setText(NOMouSOCIETE);
                // The product name starts empty; the name/company field above gets NOMouSOCIETE,
                // which comes from the account or the company depending on TYPE_LICENCE.
                editText_NomPrd_Prod_Id.setText("");
                // Chargement des listes déroulantes
                Cursor SELECT_ZONE       = fonction_BD_App.Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Code_Zone_Production <> 0",ctx);
                // Row code 0 is left out of the query. With three remaining zones both arrays have
                // length 4: index 0 holds an empty id and the prompt, and indexes 1 to 3 hold
                // codes and names in cursor order, so spinner position 2 gives Liste_Zone_Id[2].
                Liste_Zone_Id  = new String[(SELECT_ZONE.getCount())+1]; Liste_Zone_Nom  = new String[(SELECT_ZONE.getCount())+1]; Liste_Zone_Id[0]=""; Liste_Zone_Nom[0]="Sélectionner une zone de production"; int Ind=1;
                while (SELECT_ZONE.moveToNext()) { Liste_Zone_Id[Ind]=SELECT_ZONE.getString(SELECT_ZONE.getColumnIndex("Code_Zone_Production")); Liste_Zone_Nom[Ind]=SELECT_ZONE.getString(SELECT_ZONE.getColumnIndex("Nom_Zone_Production")); Ind ++; } SELECT_ZONE.close();
                // The adapter shows only the names; the matching id is looked up by position at
                // submit time.
                ArrayAdapter<String> dataAdapter_spinner_Zone_Prod_Id = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Zone_Nom ); dataAdapter_spinner_Zone_Prod_Id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Zone_Prod_Id.setAdapter(dataAdapter_spinner_Zone_Prod_Id);
                // Chargement des catégories

                    Cursor GR_CAT = fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE WHERE (Operation_Produit = '" + Operation + "')",ctx);
                    // Category groups are filtered by the current Operation string, so each
                    // operation sees only its own groups. The prompt again takes index 0.
                    Liste_Groupe_Cat_Id  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Nom  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie"; Ind=1;
                    while (GR_CAT.moveToNext()) { Liste_Groupe_Cat_Id[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Code_Groupe_Categorie")); Liste_Groupe_Cat_Nom[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Nom_Groupe_Categorie")); Ind ++; } GR_CAT.close();
                    ArrayAdapter<String> dataAdapterGrCat = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Groupe_Cat_Nom ); dataAdapterGrCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Gr_Cat_Prod_Cat.setAdapter(dataAdapterGrCat);
                    // The family spinner stays disabled until a real group is chosen, because its
                    // lists are built only in the listener below.
                    spinner_Cat_Prod_Cat.setEnabled(false);
                
                // Each time a group is chosen, the shared Liste_Cat_Id/Liste_Cat_Nom arrays are
                // rebuilt and the family spinner gets a new adapter, so the family chosen earlier
                // is lost.
                spinner_Gr_Cat_Prod_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                    {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
                    {
                        // Position 0 is the prompt, and choosing it disables the family spinner
                        // again. The page check still rejects a prompt selection through
                        // getSelectedItemPosition.
                        if(position>0)
                        {
                            spinner_Cat_Prod_Cat.setEnabled(true);
                            // The group id is put into the SQL unquoted, so it must be numeric
                            // text taken from Code_Groupe_Categorie.
                            Cursor CAT = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                            // Sized at row count plus one so the prompt fits at index 0; with no
                            // families for the group, only the prompt is shown.
                            Liste_Cat_Id = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Nom = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Id[0] = "";
                            Liste_Cat_Nom[0] = "Sélectionner une famille";
                            int Ind = 1;
                            while (CAT.moveToNext()) {
                                Liste_Cat_Id[Ind] = CAT.getString(CAT.getColumnIndex("Code_Categorie"));
                                Liste_Cat_Nom[Ind] = CAT.getString(CAT.getColumnIndex("Nom_Categorie"));
                                Ind++;
                            }
                            CAT.close();
                            ArrayAdapter<String> dataAdapter_spinner_Zone_Prod_Id = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                            dataAdapter_spinner_Zone_Prod_Id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // The variable name is reused from the zone code, but this adapter
                            // feeds the family spinner.
                            spinner_Cat_Prod_Cat.setAdapter(dataAdapter_spinner_Zone_Prod_Id);
                        }
                        else
                        { spinner_Cat_Prod_Cat.setEnabled(false); }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) { }
                });

                // Pre-filled with the yyyy-MM-dd date of the day, so the date check on page 2
                // passes unless the user clears it.
                editText_Date_Prod_Prod.setText(Date_JOUR);   // Définir la date du jour
                // Inputs start empty; page 2 will not advance until this field has text.
                editText_Intrans_Prod_Prod.setText("");
                // Ouvrir le calendrier
                image_btn_DatePicker_Prod_Prod.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Builds a date dialog with a picker and a VALIDER button. Only that
                        // button writes back, and cancelling leaves the field unchanged.
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // The field is split on hyphens and the month is reduced by one, because
                        // DatePicker months start at 0: a text with month 3 and day 5 calls
                        // updateDate(year, 2, 5). Text that does not parse is ignored, and the
                        // picker keeps its default date.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);  String[] Date_Actuelle=editText_Date_Prod_Prod.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Adds one back to the month and writes the date without zero
                                // padding: month index 2 and day 5 give year-3-5, while the value
                                // first set from Date_JOUR is padded.
                                editText_Date_Prod_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });

                // Packaging inputs start empty; on page 3 only the packaging field is required,
                // and the stock field may stay blank.
                editText_Cond_Prod_Cond.setText("");     editText_Stock_Prod_Cond.setText("");
                image_Stock_Prod_Cond.setOnClickListener(new View.OnClickListener() {
                    // Points the shared imageView at this view, selects slot 1 and names a new
                    // .Temp file from ID_COMPTE and a dd-MM-yyyy HH-mm-ss timestamp, which uses
                    // hyphens so the name holds no colons. Two picks in the same second get the
                    // same name.
                    public void onClick(View v) {  imageView = image_Stock_Prod_Cond; Choix_Photo=1; DOSSIER=".Temp";  SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+date_format.format(new Date())+".jpeg";
                        // SelectImage receives the folder and file as arguments for its delete
                        // option, while its camera and gallery paths read the static slot fields
                        // set just above.
                        SelectImage(image_Stock_Prod_Cond,DOSSIER,FICHIER);
                    }
                });

            }
            else if (Operation.equals("TRANSPORTATION")) // TRANSPORTATION
            {
                // Transportation has five pages: identification, loading, packaging, unloading,
                // comments.
                NB_Form=5; List_Layout=new LinearLayout[NB_Form]; toolbar.setTitle(Ind_Form+"/"+NB_Form);
                // Afficher la couche des transports
                RelativeLayout rel_lay_Transportation=(RelativeLayout)findViewById(R.id.rel_lay_Transportation); rel_lay_Transportation.setVisibility(View.VISIBLE);

                // Charger les couches
                LinearLayout ll_Transp_Id = (LinearLayout)findViewById(R.id.ll_Transp_Id),             ll_Transp_En = (LinearLayout)findViewById(R.id.ll_Transp_Enl),          ll_Transp_Ca  = (LinearLayout)findViewById(R.id.ll_Transp_Cond),
                              ll_Transp_Dech = (LinearLayout)findViewById(R.id.ll_Transp_Dech), ll_Comment_Transp = (LinearLayout)findViewById(R.id.ll_Comment_Transp);
                              // The array order is the page order: Ind_Form n shows
                              // List_Layout[n-1].
                              List_Layout[0]=ll_Transp_Id; List_Layout[1]=ll_Transp_En; List_Layout[2]=ll_Transp_Ca; List_Layout[3]=ll_Transp_Dech; List_Layout[4]=ll_Comment_Transp;

                // Chargement des pages
                editText_Compagnie_Transp_Id.setText(""); editText_NomPrd_Transp_Id.setText(""); editText_DateE_Transp_Enl.setText(""); editText_Cond_Transp_Cond.setText(""); editText_Stock_Transp_Cond.setText("");
                // Every transport input is cleared here, and the next lines then refill the
                // position and company fields.
                editText_DateD_Transp_Dech.setText("");   editText_Lieu_Transp_Dech.setText(""); editText_Lieu_Lat_Transp_Dech.setText(""); editText_Lieu_Long_Transp_Dech.setText(""); editText_PTT_Transp_Enl.setText("");

                // Définir la position actuelle
                editText_Lieu_Lat_Transp_Dech.setText(new Fonction_BD_Params(act,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                // The Lat and Long fields start from the stored LT and LG parameters; the position
                // button below refreshes them.
                editText_Lieu_Long_Transp_Dech.setText(new Fonction_BD_Params(act,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LG"));

                // Compléter l'information
                editText_Compagnie_Transp_Id.setText(NOMouSOCIETE);

                // Chargement des catégories
                Cursor GR_CAT = fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE  WHERE (Operation_Produit = '" + Operation + "')",ctx);
                // Same group list building as in production, filtered by this Operation.
                Liste_Groupe_Cat_Id  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Nom  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie"; int Ind=1;
                while (GR_CAT.moveToNext()) { Liste_Groupe_Cat_Id[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Code_Groupe_Categorie")); Liste_Groupe_Cat_Nom[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Nom_Groupe_Categorie")); Ind ++; } GR_CAT.close();
                ArrayAdapter<String> dataAdapterGrCat = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Groupe_Cat_Nom ); dataAdapterGrCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Gr_Cat_Transp_Cat.setAdapter(dataAdapterGrCat);
                // Disabled until a group is chosen, as in the production branch.
                spinner_Cat_Transp_Cat.setEnabled(false);

                // Rebuilds the family lists for the transport form each time a group is chosen;
                // position 0 disables the family spinner.
                spinner_Gr_Cat_Transp_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
                    {
                        if(position>0)
                        {
                            spinner_Cat_Transp_Cat.setEnabled(true);
                            // The numeric group id at the chosen position filters CATEGORIE.
                            Cursor CAT = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                            Liste_Cat_Id = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Nom = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Id[0] = "";
                            Liste_Cat_Nom[0] = "Sélectionner une famille";
                            int Ind = 1;
                            while (CAT.moveToNext()) {
                                Liste_Cat_Id[Ind] = CAT.getString(CAT.getColumnIndex("Code_Categorie"));
                                Liste_Cat_Nom[Ind] = CAT.getString(CAT.getColumnIndex("Nom_Categorie"));
                                Ind++;
                            }
                            CAT.close();
                            ArrayAdapter<String> dataAdapter_spinner_Zone_Prod_Id = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                            dataAdapter_spinner_Zone_Prod_Id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // A fresh adapter resets the family selection to its prompt.
                            spinner_Cat_Transp_Cat.setAdapter(dataAdapter_spinner_Zone_Prod_Id);
                        }
                        else
                            { spinner_Cat_Transp_Cat.setEnabled(false); }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) { }
                });
                // Both transport dates start as the day's date, so pages 2 and 4 pass their date
                // checks unless the user clears them.
                editText_DateD_Transp_Dech.setText(Date_JOUR); editText_DateE_Transp_Enl.setText(Date_JOUR);   // Définir la date du jour
                // Ouvrir le calendrier1
                image_btn_DatePicker_Transp_Enl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // Same parsing as the production picker: the month from the text is
                        // reduced by one for DatePicker.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);  String[] Date_Actuelle=editText_DateE_Transp_Enl.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Writes an unpadded year-month-day string back into the loading
                                // date.
                                editText_DateE_Transp_Enl.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });

                // Ouvrir le calendrier2
                image_btn_DatePicker_Transp_Dech.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // Reads the unloading date into the picker the same way; text that does
                        // not parse leaves the picker at its default date.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false); String[] Date_Actuelle=editText_DateD_Transp_Dech.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // The unloading date is written back in the same unpadded form.
                                editText_DateD_Transp_Dech.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });

                image_Stock_Transp_Cond.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Loading photo uses slot 1, so it shares DOSSIER/FICHIER with the
                        // packaging photos of the other operations.
                        imageView = image_Stock_Transp_Cond; Choix_Photo=1;  DOSSIER=".Temp";  SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+date_format.format(new Date())+".jpeg";
                        SelectImage(image_Stock_Transp_Cond,DOSSIER,FICHIER);
                    }
                });
                image_Dech_Transp_Dech.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Unloading photo uses slot 2, so its camera and gallery results go to
                        // DOSSIER2/FICHIER2 and the submit code moves it separately.
                        imageView = image_Dech_Transp_Dech; Choix_Photo=2; DOSSIER2=".Temp"; SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); FICHIER2="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+date_format.format(new Date())+".jpeg";
                        SelectImage(image_Dech_Transp_Dech,DOSSIER2,FICHIER2);
                    }
                });

                // Opens the scanner without changing Choix_Qr_Code; a found code is added to the
                // parent list used at submit.
                image_btn_Qr_Code_Transp_Enl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) { Scanner(); }
                });
                image_btn_Qr_Code_Liste_Transp_Enl.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Shows the current parent list in a dialog where entries can be removed.
                        ViewDialog_Produit_Parent alert = new ViewDialog_Produit_Parent();
                        alert.showDialog(act);
                    }
                });

                // Refreshes the unloading position: it shows the stored LT/LG at once, builds
                // Fonction_GPS, shows a loading dialog, and reads the parameters again a second
                // later.
                image_btn_Lieu_Pos_Transp_Dech.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        editText_Lieu_Lat_Transp_Dech.setText(new Fonction_BD_Params(act,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                        editText_Lieu_Long_Transp_Dech.setText(new Fonction_BD_Params(act,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                        new Fonction_GPS(act,act);

                        // Afficher un message de chargement (Attendre la localisation)
                        final AlertDialog alertDialog_Chargement = new AlertDialog.Builder(act).create(); alertDialog_Chargement.setTitle("Chargement...");
                        // The loading dialog cannot be cancelled, so it stays until the 2000 ms
                        // runnable closes it.
                        alertDialog_Chargement.setIcon(R.drawable.chargement); ProgressBar progressBar= new ProgressBar(act); progressBar.setIndeterminate(true); alertDialog_Chargement.setView(progressBar); alertDialog_Chargement.setCancelable(false); alertDialog_Chargement.show();

                        // The Handler runs its runnables on the main thread, so they can touch
                        // views directly.
                        Handler handler = new Handler(); // Positionnement GPS
                        // The two runnables at 1000 ms and the one at 2000 ms each build a new
                        // Fonction_GPS, and the last one also closes the loading dialog.
                        handler.postDelayed(new Runnable() { @Override public void run() { new Fonction_GPS(act,act); } }, 1000); // Run in 1000 Millisecond (1 second)
                        handler.postDelayed(new Runnable() { @Override public void run() { new Fonction_GPS(act,act); } }, 1000); // Run in 1000 Millisecond (1 second)
                        handler.postDelayed(new Runnable() { @Override public void run() { new Fonction_GPS(act,act); alertDialog_Chargement.dismiss(); } }, 2000); // Run in 2000 Millisecond (2 seconds)
                        handler.postDelayed(new Runnable() {
                            // At 1000 ms the Lat/Long fields are read again from LT and LG,
                            // whatever values the parameter store holds then.
                            @Override
                            public void run() {
                                // Actualisation de la position actuelle
                                editText_Lieu_Lat_Transp_Dech.setText(new Fonction_BD_Params(act,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LT")); editText_Lieu_Long_Transp_Dech.setText(new Fonction_BD_Params(act,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                            }
                        }
                        , 1000); // Run in 1000 Millisecond (1 second)
                    }
                });

            }
            else if(Operation.equals("TRANSFORMATION")) // TRANSFORMATION
            {
                // Transformation has six pages: identification, receiving, packaging, production,
                // packaging after transformation, comments.
                NB_Form=6; List_Layout=new LinearLayout[NB_Form]; toolbar.setTitle(Ind_Form+"/"+NB_Form);
                // Afficher la couche des transformations
                RelativeLayout rel_lay_Transformation=(RelativeLayout)findViewById(R.id.rel_lay_Transformation); rel_lay_Transformation.setVisibility(View.VISIBLE);

                // Charger les couches
                LinearLayout ll_Transf_Id = (LinearLayout)findViewById(R.id.ll_Transf_Id),          ll_Transf_Rec = (LinearLayout) findViewById(R.id.ll_Transf_Rec),               ll_Transf_Cond = (LinearLayout)findViewById(R.id.ll_Transf_Cond), ll_Transf_Prod = (LinearLayout)findViewById(R.id.ll_Transf_Prod),
                              ll_Transf_Cond_Ap = (LinearLayout)findViewById(R.id.ll_Transf_Cond_Ap), ll_Comment_Transf = (LinearLayout)findViewById(R.id.ll_Comment_Transf); List_Layout[0]=ll_Transf_Id; List_Layout[1]=ll_Transf_Rec; List_Layout[2]=ll_Transf_Cond; List_Layout[3]=ll_Transf_Prod; List_Layout[4]=ll_Transf_Cond_Ap; List_Layout[5]=ll_Comment_Transf;

                // Chargement des pages
                editText_Compagnie_Transf_Id.setText(""); editText_NomPrd_Transf_Id.setText(""); editText_DateR_Transf_Rec.setText(""); editText_Cond_Transf_Cond.setText(""); editText_Stock_Transf_Cond.setText(""); editText_Intrans_Transf_Prod.setText("");
                // The expiry date field stays empty here and is never pre-filled; the submit code
                // gives it a fixed literal when it is still empty.
                editText_Date_Transf_Prod.setText(""); editText_DateP_Transf_Prod.setText("");
                // PTT is optional; it is only quote-escaped at submit.
                editText_Cond_Transf_Cond_Ap.setText(""); editText_Stock_Transf_Cond_Ap.setText(""); editText_PTT_Transf_Rec.setText("");

                // Compléter l'information
                editText_Compagnie_Transf_Id.setText(NOMouSOCIETE);

                // Chargement des catégories
                Cursor GR_CAT = fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE  WHERE (Operation_Produit = '" + Operation + "')",ctx);
                Liste_Groupe_Cat_Id  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Nom  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie"; int Ind=1;
                while (GR_CAT.moveToNext()) { Liste_Groupe_Cat_Id[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Code_Groupe_Categorie")); Liste_Groupe_Cat_Nom[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Nom_Groupe_Categorie")); Ind ++; } GR_CAT.close();
                // Group categories for transformation, with the prompt at index 0.
                ArrayAdapter<String> dataAdapterGrCat = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Groupe_Cat_Nom ); dataAdapterGrCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Gr_Cat_Transf_Cat.setAdapter(dataAdapterGrCat);
                // Enabled only once a group is chosen.
                spinner_Cat_Transf_Cat.setEnabled(false);

                // Rebuilds the family lists for the transformation form when its group changes.
                spinner_Gr_Cat_Transf_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
                    {
                        if(position>0)
                        {
                            spinner_Cat_Transf_Cat.setEnabled(true);
                            // Unquoted numeric group id in the query, as in the other branches.
                            Cursor CAT = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                            Liste_Cat_Id = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Nom = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Id[0] = "";
                            Liste_Cat_Nom[0] = "Sélectionner une famille";
                            int Ind = 1;
                            while (CAT.moveToNext()) {
                                Liste_Cat_Id[Ind] = CAT.getString(CAT.getColumnIndex("Code_Categorie"));
                                Liste_Cat_Nom[Ind] = CAT.getString(CAT.getColumnIndex("Nom_Categorie"));
                                Ind++;
                            }
                            CAT.close();
                            ArrayAdapter<String> dataAdapter_spinner_Zone_Prod_Id = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                            dataAdapter_spinner_Zone_Prod_Id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // New adapter, so the family selection goes back to the prompt.
                            spinner_Cat_Transf_Cat.setAdapter(dataAdapter_spinner_Zone_Prod_Id);
                        }
                        else
                        { spinner_Cat_Transf_Cat.setEnabled(false); }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) { }
                });

                // Chargement des Forme produits
                Cursor TYPE_P       = fonction_BD_App.Get_Info("SELECT * FROM TYPE_PRODUIT  WHERE (Operation_Produit = '" + Operation + "')",ctx);
                // Product forms come from TYPE_PRODUIT filtered by Operation; index 0 is the
                // prompt, so position n matches Liste_Type_Prod_Id[n] at submit.
                Liste_Type_Prod_Id = new String[(TYPE_P.getCount())+1]; Liste_Type_Prod_Nom = new String[(TYPE_P.getCount())+1]; Liste_Type_Prod_Id[0]=""; Liste_Type_Prod_Nom[0]="Sélectionner une forme"; Ind=1;
                while (TYPE_P.moveToNext()) { Liste_Type_Prod_Id[Ind]=TYPE_P.getString(TYPE_P.getColumnIndex("Code_Type_Produit")); Liste_Type_Prod_Nom[Ind]=TYPE_P.getString(TYPE_P.getColumnIndex("Nom_Type_Produit")); Ind ++; } TYPE_P.close();
                ArrayAdapter<String> dataAdapterTypeProd = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Type_Prod_Nom ); dataAdapterTypeProd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Cat_Transf_Type.setAdapter(dataAdapterTypeProd);

                // Production and receiving dates start as the day's date; the expiry date does
                // not.
                editText_Date_Transf_Prod.setText(Date_JOUR); editText_DateR_Transf_Rec.setText(Date_JOUR);
                image_btn_DatePicker_Transf_Prod.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // Parses the production date into the picker, with the month reduced by
                        // one.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false);  String[] Date_Actuelle=editText_Date_Transf_Prod.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Writes the unpadded date back into the production date.
                                editText_Date_Transf_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });
                // Ouvrir le calendrier2
                image_btn_DatePicker_Transf_Rec.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // Parses the receiving date the same way.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false); String[] Date_Actuelle=editText_DateR_Transf_Rec.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Writes the unpadded date back into the receiving date.
                                editText_DateR_Transf_Rec.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });
                image_btn_DatePickerP_Transf_Prod.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // The expiry field starts empty, so it is parsed only when it has text,
                        // and a blank field opens the picker at its default date.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false); if(!editText_DateP_Transf_Prod.getText().toString().equals("")){ String[] Date_Actuelle=editText_DateP_Transf_Prod.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { } }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Writes the chosen expiry date; from then on the fixed fallback
                                // used at submit no longer applies.
                                editText_DateP_Transf_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });
                image_Stock_Transf_Cond.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // Receiving packaging photo: slot 1, a new timestamped name in .Temp.
                        imageView = image_Stock_Transf_Cond; Choix_Photo=1; DOSSIER=".Temp"; SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+date_format.format(new Date())+".jpeg";
                        SelectImage(image_Stock_Transf_Cond,DOSSIER,FICHIER);
                    }
                });
                image_Stock_Transf_Cond_Ap.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // After-transformation photo: slot 2, so it can exist beside the slot 1
                        // photo and both are moved at submit.
                        imageView = image_Stock_Transf_Cond_Ap; Choix_Photo=2;  DOSSIER2=".Temp";  SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); FICHIER2="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+date_format.format(new Date())+".jpeg";
                        SelectImage(image_Stock_Transf_Cond_Ap,DOSSIER2,FICHIER2);
                    }
                });

                image_btn_Qr_Code_Transf_Rec.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) { Choix_Qr_Code=2; Scanner(); }
                });
                image_btn_Qr_Code_Liste_Transf_Rec.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Same parent list dialog as in the transport branch.
                        ViewDialog_Produit_Parent alert = new ViewDialog_Produit_Parent();
                        alert.showDialog(act);
                    }
                });
            }
            else if (Operation.equals("COMMERCIALISATION")) // COMMERCIALISATION
            {
                // Commercialisation has four pages: identification, receiving, packaging,
                // comments.
                NB_Form=4; List_Layout=new LinearLayout[NB_Form]; toolbar.setTitle(Ind_Form+"/"+NB_Form);
                // Afficher la couche des commercialisation
                RelativeLayout rel_lay_Commercialisation=(RelativeLayout)findViewById(R.id.rel_lay_Commercialisation); rel_lay_Commercialisation.setVisibility(View.VISIBLE);

                // Charger les couches
                LinearLayout ll_Com_Id =(LinearLayout)findViewById(R.id.ll_Com_Id), ll_Com_Rec =(LinearLayout)findViewById(R.id.ll_Com_Rec), ll_Com_Cond =(LinearLayout)findViewById(R.id.ll_Com_Cond), ll_Comment_Com =(LinearLayout)findViewById(R.id.ll_Comment_Com);
                // Page order again matches the array order.
                List_Layout[0]=ll_Com_Id;                                List_Layout[1]=ll_Com_Rec;                               List_Layout[2]=ll_Com_Cond;                               List_Layout[3]=ll_Comment_Com;

                // Chargement des pages
                editText_Compagnie_Com_Id.setText(""); editText_NomPrd_Com_Id.setText(""); editText_DateR_Com_Rec.setText(""); editText_DateP_Com_Prod.setText(""); editText_Cond_Com_Cond.setText("");
                // The unit price starts empty; the submit code puts "0" in its place when it is
                // still empty.
                editText_Stock_Com_Cond.setText("");   editText_Prix_Unit_Com_Id.setText(""); editText_PTT_Com_Rec.setText("");

                // Compléter l'information
                editText_Compagnie_Com_Id.setText(NOMouSOCIETE);

                // Chargement des catégories
                Cursor GR_CAT = fonction_BD_App.Get_Info("SELECT * FROM GROUPE_CATEGORIE  WHERE (Operation_Produit = '" + Operation + "')",ctx);
                Liste_Groupe_Cat_Id  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Nom  = new String[(GR_CAT.getCount())+1]; Liste_Groupe_Cat_Id[0]=""; Liste_Groupe_Cat_Nom[0]="Sélectionner une catégorie"; int Ind=1;
                while (GR_CAT.moveToNext()) { Liste_Groupe_Cat_Id[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Code_Groupe_Categorie")); Liste_Groupe_Cat_Nom[Ind]=GR_CAT.getString(GR_CAT.getColumnIndex("Nom_Groupe_Categorie")); Ind ++; } GR_CAT.close();
                // Group categories for commercialisation.
                ArrayAdapter<String> dataAdapterGrCat = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Groupe_Cat_Nom ); dataAdapterGrCat.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Gr_Cat_Com_Cat.setAdapter(dataAdapterGrCat);
                // Disabled until a group is chosen.
                spinner_Cat_Com_Cat.setEnabled(false);

                // Rebuilds the family lists for the commercialisation form on each group change.
                spinner_Gr_Cat_Com_Cat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
                {
                    @Override
                    public void onItemSelected(AdapterView<?> parentView, View v, int position, long id)
                    {
                        if(position>0)
                        {
                            spinner_Cat_Com_Cat.setEnabled(true);
                            // Unquoted numeric group id, as elsewhere.
                            Cursor CAT = fonction_BD_App.Get_Info("SELECT * FROM CATEGORIE WHERE Code_Groupe_Categorie = " + Liste_Groupe_Cat_Id[position], ctx);
                            Liste_Cat_Id = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Nom = new String[(CAT.getCount()) + 1];
                            Liste_Cat_Id[0] = "";
                            Liste_Cat_Nom[0] = "Sélectionner une famille";
                            int Ind = 1;
                            while (CAT.moveToNext()) {
                                Liste_Cat_Id[Ind] = CAT.getString(CAT.getColumnIndex("Code_Categorie"));
                                Liste_Cat_Nom[Ind] = CAT.getString(CAT.getColumnIndex("Nom_Categorie"));
                                Ind++;
                            }
                            CAT.close();
                            ArrayAdapter<String> dataAdapter_spinner_Zone_Prod_Id = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item, Liste_Cat_Nom);
                            dataAdapter_spinner_Zone_Prod_Id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            // New adapter, so the family selection resets to the prompt.
                            spinner_Cat_Com_Cat.setAdapter(dataAdapter_spinner_Zone_Prod_Id);
                        }
                        else
                        { spinner_Cat_Com_Cat.setEnabled(false); }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parentView) { }
                });

                // Chargement des Forme produits
                Cursor TYPE_P       = fonction_BD_App.Get_Info("SELECT * FROM TYPE_PRODUIT  WHERE (Operation_Produit = '" + Operation + "')",ctx);
                // Product forms for commercialisation, with the prompt at index 0.
                Liste_Type_Prod_Id = new String[(TYPE_P.getCount())+1]; Liste_Type_Prod_Nom = new String[(TYPE_P.getCount())+1]; Liste_Type_Prod_Id[0]=""; Liste_Type_Prod_Nom[0]="Sélectionner une forme"; Ind=1;
                while (TYPE_P.moveToNext()) { Liste_Type_Prod_Id[Ind]=TYPE_P.getString(TYPE_P.getColumnIndex("Code_Type_Produit")); Liste_Type_Prod_Nom[Ind]=TYPE_P.getString(TYPE_P.getColumnIndex("Nom_Type_Produit")); Ind ++; } TYPE_P.close();
                ArrayAdapter<String> dataAdapterTypeProd = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Type_Prod_Nom ); dataAdapterTypeProd.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Cat_Com_Type.setAdapter(dataAdapterTypeProd);

                // Only the receiving date is pre-filled; the expiry date field starts empty.
                editText_DateR_Com_Rec.setText(Date_JOUR); // Définir la date du jour
                // Ouvrir le calendrier
                image_btn_DatePicker_Com_Rec.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                        alertDialog.setTitle("Date");
                        // Parses the receiving date into the picker, with the month reduced by
                        // one.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false); String[] Date_Actuelle=editText_DateR_Com_Rec.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Writes the unpadded receiving date back.
                                editText_DateR_Com_Rec.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });
                // Ouvrir le calendrier2
                image_btn_DatePickerP_Com_Prod.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        final AlertDialog alertDialog = new AlertDialog.Builder(ctx).create(); alertDialog.setTitle("Date");
                        // The expiry field is parsed only when it is non-empty.
                        final DatePicker datePicker = new DatePicker(ctx); datePicker.setCalendarViewShown(false); if(!editText_DateP_Com_Prod.getText().toString().equals("")){ String[] Date_Actuelle=editText_DateP_Com_Prod.getText().toString().split("-"); try { datePicker.updateDate(Integer.parseInt(Date_Actuelle[0]),Integer.parseInt(Date_Actuelle[1])-1,Integer.parseInt(Date_Actuelle[2])); } catch (Exception e) { } }

                        Button buttonSubmit = new Button(ctx); buttonSubmit.setText("VALIDER");

                        buttonSubmit.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View view)
                            {
                                // Writes the chosen expiry date, which then replaces the fixed
                                // fallback at submit.
                                editText_DateP_Com_Prod.setText(datePicker.getYear()+"-"+(datePicker.getMonth()+1)+"-"+datePicker.getDayOfMonth());
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.setCancelable(true);
                        LinearLayout linearLayout = new LinearLayout(ctx);
                        linearLayout.setOrientation(LinearLayout.VERTICAL);
                        linearLayout.addView(datePicker);
                        linearLayout.addView(buttonSubmit);
                        alertDialog.setView(linearLayout);
                        alertDialog.show();
                    }
                });
                image_btn_Qr_Code_Com_Rec.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view) { Choix_Qr_Code=3; Scanner(); }
                });
                image_btn_Qr_Code_Liste_Com_Rec.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Parent list dialog for the commercialisation form.
                        ViewDialog_Produit_Parent alert = new ViewDialog_Produit_Parent();
                        alert.showDialog(act);
                    }
                });

                image_Stock_Com_Cond.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        // The single commercialisation photo uses slot 1.
                        imageView = image_Stock_Com_Cond; Choix_Photo=1;  DOSSIER=".Temp";  SimpleDateFormat date_format = new SimpleDateFormat("dd-MM-yyyy HH-mm-ss"); FICHIER="prd_"+fonction_BD_Params.Get_Parametre("ID_COMPTE")+"_"+date_format.format(new Date())+".jpeg";
                        SelectImage(image_Stock_Com_Cond,DOSSIER,FICHIER);
                    }
                });
            }
            else { return; } // Opération inconnue

            // Initial state for page 1: the next button shows the right arrow and SUIVANT, and the
            // previous button is hidden.
            Inserer_produit_btn_fab.setCompoundDrawablesWithIntrinsicBounds(null, null, ctx.getResources().getDrawable(R.drawable.right), null);
            Inserer_produit_btn_fab.setText("SUIVANT");
            Prec_produit_btn_fab.setVisibility(View.GONE);

            // Modifiction des couches
            for (int i = 0; i < List_Layout.length; i++) { List_Layout[i].setVisibility(View.GONE); }
            // Hides every page, then shows page Ind_Form. Ind_Form is 1 here, so List_Layout[0],
            // the identification page, is shown.
            List_Layout[Ind_Form-1].setVisibility(View.VISIBLE);  List_Layout[Ind_Form-1].requestFocus();  // Afficher la couche concernée, puis donner le focus dessus

            // Boutton validation précédent
            Prec_produit_btn_fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Steps back one page. Reaching page 1 hides the previous button: from page 2,
                    // Ind_Form becomes 1, and 1 is below 2.
                    Ind_Form--; if(Ind_Form<2){ Prec_produit_btn_fab.setVisibility(View.GONE); }
                    // Puts the next button back to SUIVANT in case it showed VALIDER on the last
                    // page.
                    Inserer_produit_btn_fab.setCompoundDrawablesWithIntrinsicBounds(null, null, ctx.getResources().getDrawable(R.drawable.right), null); Inserer_produit_btn_fab.setText("SUIVANT");
                    for (int i = 0; i < List_Layout.length; i++) { List_Layout[i].setVisibility(View.GONE); }
                    List_Layout[Ind_Form-1].setVisibility(View.VISIBLE);  List_Layout[Ind_Form-1].requestFocus();  // Afficher la couche concernée, puis donner le focus dessus
                    // Keeps the counter in the title in step with the page shown, for example 2/5.
                    toolbar.setTitle(Ind_Form+"/"+NB_Form);
                }
            });

            // Boutton validation suivant
            Inserer_produit_btn_fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Checks the fields of the current page. A failed check returns early, so
                    // Ind_Form does not change and the same page stays shown. On the last page of
                    // each operation the case saves and returns, so the paging code below runs
                    // only for earlier pages.
                    switch (Operation) // Conditionner les champs si Opération en cours
                    {
                        case "PRODUCTION":
                            // Production pages: 1 identification, 2 production, 3 packaging, 4
                            // comments and save.
                            switch (Ind_Form) // Compter le nombre panneau
                            {
                                case 1 : // Identification
                                    // The checks run in order, and the first empty or prompt value
                                    // stops the check with its own message.
                                    if(editText_Nom_Prod_Id.getText().toString().equals("")) // Nom ou société
                                    { editText_Nom_Prod_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return; }
                                    else if(spinner_Zone_Prod_Id.getSelectedItemPosition()<1) // Zone
                                    { final Snackbar snackbar= Snackbar.make(v, "Veuillez sélectionner une zone de production.", Snackbar.LENGTH_LONG); snackbar.setAction("Ajouter", new View.OnClickListener() { @Override public void onClick(View view) { image_btn_ajout_zone.callOnClick(); } } ); snackbar.setActionTextColor(Color.parseColor("#FFFF8800")); snackbar.show(); return; }
                                    else if(editText_NomPrd_Prod_Id.getText().toString().equals("")) // Nom des produits
                                    { editText_NomPrd_Prod_Id.setError("Ce champ doit être renseigné."); editText_NomPrd_Prod_Id.requestFocus();  return; }
                                    else if(spinner_Gr_Cat_Prod_Cat.getSelectedItemPosition()<1) // Groupe catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return; }
                                    else if(spinner_Cat_Prod_Cat.getSelectedItemPosition()<1) // Catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return; }
                                    // Every check passed, so control falls to the paging code
                                    // after the outer switch.
                                    break;
                                case 2 : // Production
                                    // Inputs and the production date are required on page 2.
                                    if(editText_Intrans_Prod_Prod.getText().toString().equals("")) // Nom des intrants
                                    { editText_Intrans_Prod_Prod.setError("Ce champ doit être renseigné."); editText_Intrans_Prod_Prod.requestFocus(); return; }
                                    else if(editText_Date_Prod_Prod.getText().toString().equals("")) // Date de production
                                    { editText_Date_Prod_Prod.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_Date_Prod_Prod.requestFocus(); return; }
                                    break;
                                case 3 : // Conditionnement
                                    // Only the packaging product text is required on page 3.
                                    if(editText_Cond_Prod_Cond.getText().toString().equals("")) // Produits de conditionnement
                                    { editText_Cond_Prod_Cond.setError("Ce champ doit être renseigné."); editText_Cond_Prod_Cond.requestFocus(); return; }
                                    break;
                                case 4 : // Commentaires
                                    // Désactiver le bouton
                                    Inserer_produit_btn_fab.setEnabled(false);

                                    // Sauvegarder le produit
                                    String Nom_PrdP=editText_NomPrd_Prod_Id.getText().toString().trim().replace("'","''");
                                    // Quote doubling makes each text a valid SQL string literal,
                                    // because the values are joined straight into the statement
                                    // text.
                                    String Date_Prod= editText_Date_Prod_Prod.getText().toString();
                                    // The comment comes from WYSIWYG_HTML, not from the RichEditor
                                    // views looked up in onCreate.
                                    String Commentaire_Prod= WYSIWYG_HTML.trim().replace("'","''");
                                    String Intransts_Prod= editText_Intrans_Prod_Prod.getText().toString().trim().replace("'","''");
                                    String Produit_Cond_Prod= editText_Cond_Prod_Cond.getText().toString().trim().replace("'","''");
                                    String Stock_Cond_Prod= editText_Stock_Prod_Cond.getText().toString().trim().replace("'","''");

                                    // Address stored as the LT and LG parameters joined by a
                                    // comma.
                                    String Coord= fonction_BD_Params.Get_Parametre("LT")+","+fonction_BD_Params.Get_Parametre("LG");
                                    // Images -------------------------------------------------------------------
                                    String Nom_Stock_Cond_Prod="";
                                    // When slot 1 holds a photo, the file named by the view's tag
                                    // is moved from its folder to .Params with renameTo, and that
                                    // name goes into Photo_Conditions. Otherwise Photo_Conditions
                                    // gets an empty string.
                                    if((!DOSSIER.equals(""))&&(!FICHIER.equals("")))
                                    { Nom_Stock_Cond_Prod= String.valueOf(image_Stock_Prod_Cond.getTag()); File dirave_img=new File("mnt/sdcard/Koumi/"+DOSSIER+"/"+Nom_Stock_Cond_Prod); File Copy_image=new File("mnt/sdcard/Koumi/.Params/"+Nom_Stock_Cond_Prod); dirave_img.renameTo(Copy_image); }   // Déplacement de la nouvelle image
                                    // Images -------------------------------------------------------------------

                                    String text_insert_lieu= "INSERT INTO PRODUIT(Nom_Produit, Description, Operation_Produit, Date_Production, Commentaire, Intrants, Produits_Conditionnement, Autres_Conditions, Photo_Conditions, Id_Compte, Code_Categorie, Code_Zone_Production, Date_Insertion_Phone, Adresse, Quantite) VALUES ('"+Nom_PrdP+"', '', 'PRODUCTION', '" + Date_Prod + "', '" + Commentaire_Prod + "', '" + Intransts_Prod + "', '" +Produit_Cond_Prod+ "', '" + Stock_Cond_Prod+ "', '" + Nom_Stock_Cond_Prod+ "'," +fonction_BD_Params.Get_Parametre("ID_COMPTE")+ " ," + Liste_Cat_Id[spinner_Cat_Prod_Cat.getSelectedItemPosition()] + " ," + Liste_Zone_Id[spinner_Zone_Prod_Id.getSelectedItemPosition()] + ", datetime('now'), '" + Coord + "', -1)";
                                    // Category and zone ids are taken from the selected spinner
                                    // positions, and together with Id_Compte they are inserted
                                    // unquoted. datetime('now') is left for the database to
                                    // evaluate at insert time, and Quantite is always -1 on this
                                    // path.
                                    fonction_BD_App.Insert_Param(text_insert_lieu, ctx);

                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------
                                        MainActivity.Current_Tab = 2;
                                        // Sets MainActivity's static Current_Tab before starting
                                        // it, then finishes this activity, so the saved form is
                                        // not reached again with Back.
                                        startActivity(new Intent(Produit_Insertion.this, MainActivity.class));
                                        finish();  // Fermer l'activité
                                    // Afficher les produits -------------------------------------------------------------------------------------------------------------

                                    return;
                            }
                            // Production pages 1 to 3 reach here and go on to the paging code.
                            break;
                        case "TRANSPORTATION":
                            // Transport pages: 1 identification, 2 loading, 3 packaging, 4
                            // unloading, 5 comments and save.
                            switch (Ind_Form) // Compter le nombre panneau
                            {
                                case 1 : // Identification
                                    // Transport identification needs the company, the product
                                    // name, a category group and a family; it has no zone check.
                                    if(editText_Compagnie_Transp_Id.getText().toString().equals("")) // Nom compagnie
                                    { editText_Compagnie_Transp_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return; }
                                    else if(editText_NomPrd_Transp_Id.getText().toString().equals("")) // Nom des produits
                                    { editText_NomPrd_Transp_Id.setError("Ce champ doit être renseigné."); editText_NomPrd_Transp_Id.requestFocus();  return; }
                                    else if(spinner_Gr_Cat_Transp_Cat.getSelectedItemPosition()<1) // Groupe catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return; }
                                    else if(spinner_Cat_Transp_Cat.getSelectedItemPosition()<1) // Catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return; }
                                    break;
                                case 2 : // Enlèvement
                                    // The loading date is required on page 2.
                                    if(editText_DateE_Transp_Enl.getText().toString().equals("")) // Date d'enlèvement
                                    { editText_DateE_Transp_Enl.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateE_Transp_Enl.requestFocus(); return; }
                                    break;
                                case 3 : // Conditionnement
                                    if(editText_Cond_Transp_Cond.getText().toString().equals("")) // Produits de conditionnement
                                    { editText_Cond_Transp_Cond.setError("Ce champ doit être renseigné."); editText_Cond_Transp_Cond.requestFocus(); return; }
                                    break;
                                case 4 : // Déchargement
                                    // The unloading page needs both a date and a place name; the
                                    // Lat/Long fields are not checked.
                                    if(editText_DateD_Transp_Dech.getText().toString().equals("")) // Date de déchargment
                                    { editText_DateD_Transp_Dech.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateD_Transp_Dech.requestFocus(); return; }
                                    else if(editText_Lieu_Transp_Dech.getText().toString().equals("")) // Lieu
                                    { editText_Lieu_Transp_Dech.setError("Ce champ doit être renseigné."); editText_Lieu_Transp_Dech.requestFocus(); return; }
                                    break;
                                case  5 : // Commentaires
                                    // désactiver le bouton
                                    Inserer_produit_btn_fab.setEnabled(false);

                                    // The button is disabled before the save, so a second tap
                                    // cannot insert the row twice.
                                    String Nom_PrdT=editText_NomPrd_Transp_Id.getText().toString().trim().replace("'","''");
                                    String PTTT=editText_PTT_Transp_Enl.getText().toString().trim().replace("'","''");
                                    // The parent codes are joined with commas only when at least
                                    // one parent was added; otherwise Produit_Parent is stored as
                                    // an empty string.
                                    String Parent = ""; if(NB_Produit_Parent>0){ Parent=Get_Produit_Parent_String(); } // Produit Parent
                                        String Lieu= editText_Lieu_Transp_Dech.getText().toString().trim().replace("'","''");
                                        String Date_Dech   = editText_DateD_Transp_Dech.getText().toString();
                                        String Date_Enl    = editText_DateE_Transp_Enl.getText().toString();
                                        // Coordinates are taken from the editable Lat/Long fields,
                                        // so manual edits are kept; Adresse in the same row uses
                                        // the stored LT and LG instead.
                                        String POSITON     = editText_Lieu_Lat_Transp_Dech.getText().toString()+","+editText_Lieu_Long_Transp_Dech.getText().toString();
                                        final String Commentaire_Trans = WYSIWYG_HTML.trim().replace("'","''");
                                        String Produit_Cond= editText_Cond_Transp_Cond.getText().toString().trim().replace("'","''");
                                        String Stock_Cond  = editText_Stock_Transp_Cond.getText().toString().trim().replace("'","''");

                                        // Images -------------------------------------------------------------------
                                        String Nom_Stock_Cond="";
                                        // Slot 1 holds the loading photo; it is moved to .Params
                                        // when the slot is set.
                                        if((!DOSSIER.equals(""))&&(!FICHIER.equals("")))
                                        { Nom_Stock_Cond= String.valueOf(image_Stock_Transp_Cond.getTag()); File dirave_img=new File("mnt/sdcard/Koumi/"+DOSSIER+"/"+Nom_Stock_Cond); File Copy_image=new File("mnt/sdcard/Koumi/.Params/"+Nom_Stock_Cond); dirave_img.renameTo(Copy_image); }   // Déplacement de la nouvelle image

                                        String Nom_Stock_Dech="";
                                        // Slot 2 holds the unloading photo, with the same move
                                        // rule applied to DOSSIER2/FICHIER2 and that view's tag.
                                        if((!DOSSIER2.equals(""))&&(!FICHIER2.equals("")))
                                        { Nom_Stock_Dech= String.valueOf(image_Dech_Transp_Dech.getTag()); File dirave_img=new File("mnt/sdcard/Koumi/"+DOSSIER2+"/"+Nom_Stock_Dech); File Copy_image=new File("mnt/sdcard/Koumi/.Params/"+Nom_Stock_Dech); dirave_img.renameTo(Copy_image); }   // Déplacement de la nouvelle image
                                        // Images -------------------------------------------------------------------
                                    String text_insert_lieu= "INSERT INTO `PRODUIT`(`Nom_Produit`, `Description`, `Operation_Produit`, `Produit_Parent`,  `Date_Dechargement`, `Date_Chargement`, `Commentaire`,  `Produits_Conditionnement`,   `Autres_Conditions`, `Photo_Conditions`, `Lieu_Dechargement`, `Photo_Dechargement`, `Coordonnees`,   `Id_Compte`, `Code_Categorie`, `Date_Insertion_Phone`, `PTT`, `Adresse`, Quantite) VALUES ('"+Nom_PrdT+"', '', 'TRANSPORTATION', '"+Parent+"',   '"+Date_Dech+"', '"+Date_Enl+"', '"+Commentaire_Trans+"', '"+Produit_Cond+"',    '"+Stock_Cond+"', '"+Nom_Stock_Cond+"', '"+Lieu+"', '"+Nom_Stock_Dech+"', '"+POSITON+"',     "+fonction_BD_Params.Get_Parametre("ID_COMPTE")+", "+Liste_Cat_Id[spinner_Cat_Transp_Cat.getSelectedItemPosition()]+", datetime('now'), '"+PTTT+"', '"+fonction_BD_Params.Get_Parametre("LT")+","+fonction_BD_Params.Get_Parametre("LG")+"', -1)";
                                    // Both photo names, the place, the two dates and the optional
                                    // PTT go into one PRODUIT row; Quantite is -1.
                                    fonction_BD_App.Insert_Param(text_insert_lieu, ctx);

                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------
                                        MainActivity.Current_Tab = 2;
                                        // Returns to MainActivity on tab 2 and closes this form.
                                        startActivity(new Intent(Produit_Insertion.this, MainActivity.class));
                                        finish();  // Fermer l'activité
                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------

                                    return;
                            }
                            break;
                        case "TRANSFORMATION":
                            // Transformation pages: 1 identification, 2 receiving, 3 packaging, 4
                            // production, 5 packaging after transformation, 6 comments and save.
                            switch (Ind_Form) // Compter le nombre panneau
                            {
                                case 1 : // Identification
                                    // Identification here also needs a product form, checked
                                    // through spinner_Cat_Transf_Type.
                                    if(editText_Compagnie_Transf_Id.getText().toString().equals("")) // Nom compagnie
                                    { editText_Compagnie_Transf_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return; }
                                    else if(editText_NomPrd_Transf_Id.getText().toString().equals("")) // Nom des produits
                                    { editText_NomPrd_Transf_Id.setError("Ce champ doit être renseigné."); editText_NomPrd_Transf_Id.requestFocus();  return; }
                                    else if(spinner_Gr_Cat_Transf_Cat.getSelectedItemPosition()<1) // Groupe catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return; }
                                    else if(spinner_Cat_Transf_Cat.getSelectedItemPosition()<1) // Catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return; }
                                    else if(spinner_Cat_Transf_Type.getSelectedItemPosition()<1) // Forme Produit
                                    { Snackbar.make(v, "Veuillez sélectionner une forme", Snackbar.LENGTH_LONG).show(); return; }
                                    break;
                                case 2 : // Réception
                                    // The receiving date is required on page 2.
                                    if(editText_DateR_Transf_Rec.getText().toString().equals("")) // Date de reception
                                    { editText_DateR_Transf_Rec.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateR_Transf_Rec.requestFocus(); return; }
                                    break;
                                case 3 : // Conditionnement
                                    // The receiving packaging text is required on page 3.
                                    if(editText_Cond_Transf_Cond.getText().toString().equals("")) // Condition réception
                                    { editText_Cond_Transf_Cond.setError("Ce champ doit être renseigné."); editText_Cond_Transf_Cond.requestFocus(); return; }
                                    break;
                                case 4 : // Production
                                    // Inputs and the production date are both required on page 4.
                                    if(editText_Intrans_Transf_Prod.getText().toString().equals("")) // Intrant
                                    { editText_Intrans_Transf_Prod.setError("Ce champ doit être renseigné."); editText_Intrans_Transf_Prod.requestFocus(); return; }
                                    else if(editText_Date_Transf_Prod.getText().toString().equals("")) // Date de production
                                    { editText_Date_Transf_Prod.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_Date_Transf_Prod.requestFocus(); return; }
                                    break;
                                case 5 : // Conditionnement après transformation
                                    // Packaging after transformation is required on page 5.
                                    if(editText_Cond_Transf_Cond_Ap.getText().toString().equals("")) // Condition après transformation
                                    { editText_Cond_Transf_Cond_Ap.setError("Ce champ doit être renseigné."); editText_Cond_Transf_Cond_Ap.requestFocus(); return; }
                                    break;
                                case 6 : // commentaire
                                    // Désactiver le bouton
                                    Inserer_produit_btn_fab.setEnabled(false);

                                    // Récupération des valeurs
                                    String Nom_PrdP_Transf=editText_NomPrd_Transf_Id.getText().toString().trim().replace("'","''");
                                    String PTT_Transf     =editText_PTT_Transf_Rec.getText().toString().trim().replace("'","''");
                                    // Parent codes are joined only when the list has entries.
                                    String Parent_Transf = ""; if(NB_Produit_Parent>0){ Parent_Transf=Get_Produit_Parent_String(); } // Produit Parent Transformation
                                        String Date_Prodd   = editText_Date_Transf_Prod.getText().toString();
                                        String Date_Pereom  = editText_DateP_Transf_Prod.getText().toString();
                                        String Date_Recep   = editText_DateR_Transf_Rec.getText().toString();
                                        String Intransts= editText_Intrans_Transf_Prod.getText().toString().trim().replace("'","''");
                                        String Produit_Cond= editText_Cond_Transf_Cond.getText().toString().trim().replace("'","''");
                                        String Stock_Cond  = editText_Stock_Transf_Cond.getText().toString().trim().replace("'","''");
                                        String Produit_Cond_Transf= editText_Cond_Transf_Cond_Ap.getText().toString().trim().replace("'","''");
                                        String Stock_Cond_Transf  = editText_Stock_Transf_Cond_Ap.getText().toString().trim().replace("'","''");
                                    // The comment comes from WYSIWYG_HTML, trimmed and with its
                                    // quotes doubled.
                                    String Commentaire_Transf= WYSIWYG_HTML.trim().replace("'","''");


                                    // Images -------------------------------------------------------------------
                                        String Nom_Stock_Cond="";
                                        // The slot 1 photo, taken before transformation, is moved
                                        // when set.
                                        if((!DOSSIER.equals(""))&&(!FICHIER.equals("")))
                                        { Nom_Stock_Cond= String.valueOf(image_Stock_Transf_Cond.getTag()); File dirave_img=new File("mnt/sdcard/Koumi/"+DOSSIER+"/"+Nom_Stock_Cond); File Copy_image=new File("mnt/sdcard/Koumi/.Params/"+Nom_Stock_Cond); dirave_img.renameTo(Copy_image); }   // Déplacement de la nouvelle image

                                        String Nom_Stock_Cond_Transf="";
                                        // The slot 2 photo, taken after transformation, is moved
                                        // when set.
                                        if((!DOSSIER2.equals(""))&&(!FICHIER2.equals("")))
                                        { Nom_Stock_Cond_Transf= String.valueOf(image_Stock_Transf_Cond_Ap.getTag()); File dirave_img=new File("mnt/sdcard/Koumi/"+DOSSIER2+"/"+Nom_Stock_Cond_Transf); File Copy_image=new File("mnt/sdcard/Koumi/.Params/"+Nom_Stock_Cond_Transf); dirave_img.renameTo(Copy_image); }   // Déplacement de la nouvelle image
                                    // Images -------------------------------------------------------------------

                                    if(Date_Pereom.equals("")) {  Date_Pereom= "1970-12-31"; }

                                    // The receiving date is stored in Date_Dechargement. The
                                    // category and product form ids are looked up by spinner
                                    // position and inserted unquoted, and an empty expiry date has
                                    // already been replaced by the fixed literal on the line
                                    // above.
                                    String text_insert_lieu= "INSERT INTO `PRODUIT`(`Nom_Produit`, `Description`, `Operation_Produit`, `Produit_Parent`, `Date_Production`, `Date_Peremption`, `Date_Dechargement`, `Commentaire`, `Intrants`, `Produits_Conditionnement`, `Autres_Conditions`, `Photo_Conditions`,  `Produits_Conditionnement_Ap_Trans`, `Autres_Conditions_Stockage_Ap_Trans`, `Photo_Conditionnement_Ap_Trans`, `Id_Compte`, `Code_Categorie`, `Code_Type_Produit`, `Date_Insertion_Phone`, `Adresse`, `PTT`, Quantite) VALUES ('"+Nom_PrdP_Transf+"', '', 'TRANSFORMATION', '"+Parent_Transf+"', '"+Date_Prodd+"', '"+Date_Pereom+"', '"+Date_Recep+"', '"+Commentaire_Transf+"', '"+Intransts+"', '"+Produit_Cond+"', '"+Stock_Cond+"', '"+Nom_Stock_Cond+"', '"+Produit_Cond_Transf+"', '"+Stock_Cond_Transf+"', '"+Nom_Stock_Cond_Transf+"', " + fonction_BD_Params.Get_Parametre("ID_COMPTE") + ", " + Liste_Cat_Id[spinner_Cat_Transf_Cat.getSelectedItemPosition()] + ", " + Liste_Type_Prod_Id[spinner_Cat_Transf_Type.getSelectedItemPosition()] + ", datetime('now'), '"+fonction_BD_Params.Get_Parametre("LT")+","+fonction_BD_Params.Get_Parametre("LG")+"', '"+PTT_Transf+"', -1)";
                                    // One insert for the whole form; Quantite is -1, as on the
                                    // other paths.
                                    fonction_BD_App.Insert_Param(text_insert_lieu, ctx);

                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------
                                        MainActivity.Current_Tab = 2;
                                        // Returns to MainActivity on tab 2 and closes this form.
                                        startActivity(new Intent(Produit_Insertion.this, MainActivity.class));
                                        finish();  // Fermer l'activité
                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------

                                    return;
                            }
                            break;
                        case "COMMERCIALISATION":
                            // Commercialisation pages: 1 identification, 2 receiving, 3 packaging,
                            // 4 comments and save.
                            switch (Ind_Form) // Compter le nombre panneau
                            {
                               case 1 : // Identification
                                    // Identification needs the company, the product name, a group,
                                    // a family and a product form; the unit price is optional.
                                    if(editText_Compagnie_Com_Id.getText().toString().equals("")) // Nom compagnie
                                    { editText_Compagnie_Com_Id.setError("Ce champ doit être renseigné, cliquez sur l’icône du profil en haut de l’écran pour le renseigner."); return; }
                                    else if(editText_NomPrd_Com_Id.getText().toString().equals("")) // Nom des produits
                                    { editText_NomPrd_Com_Id.setError("Ce champ doit être renseigné."); editText_NomPrd_Com_Id.requestFocus();  return; }
                                    else if(spinner_Gr_Cat_Com_Cat.getSelectedItemPosition()<1) // Groupe catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une catégorie.", Snackbar.LENGTH_LONG).show(); return; }
                                    else if(spinner_Cat_Com_Cat.getSelectedItemPosition()<1) // Catégorie
                                    { Snackbar.make(v, "Veuillez sélectionner une famille", Snackbar.LENGTH_LONG).show(); return; }
                                    else if(spinner_Cat_Com_Type.getSelectedItemPosition()<1) // Forme Produit
                                    { Snackbar.make(v, "Veuillez sélectionner une forme", Snackbar.LENGTH_LONG).show(); return; }
                                    break;
                                case 2 : // Réception
                                    // The receiving date is required on page 2.
                                    if(editText_DateR_Com_Rec.getText().toString().equals("")) // Date de reception
                                    { editText_DateR_Com_Rec.setError("Ce champ doit être renseigné, cliquez sur l’icône de la palette à droite pour le renseigner."); editText_DateR_Com_Rec.requestFocus(); return; }
                                    break;
                                case 3 : // Conditionnement
                                    // The packaging text is required on page 3.
                                    if(editText_Cond_Com_Cond.getText().toString().equals("")) // Produits de conditionnement
                                    { editText_Cond_Com_Cond.setError("Ce champ doit être renseigné."); editText_Cond_Com_Cond.requestFocus(); return; }
                                    break;
                                case 4 : // commentaire
                                    // Désactiver le bouton
                                    Inserer_produit_btn_fab.setEnabled(false);

                                    // Récupération des valeurs
                                    String Nom_PrdP_Com=editText_NomPrd_Com_Id.getText().toString().trim().replace("'","''");
                                    // Parent codes are joined only when at least one was added.
                                    String Parent_Com = ""; if(NB_Produit_Parent>0){ Parent_Com=Get_Produit_Parent_String(); } // Produit Parent Commercialisation
                                    // The price is not quote-escaped because it is inserted
                                    // unquoted as a number.
                                    String Prix_Unit_Com=editText_Prix_Unit_Com_Id.getText().toString();
                                        // An empty price would leave a gap in the VALUES list, so
                                        // it becomes "0".
                                        if(Prix_Unit_Com.equals("")) { Prix_Unit_Com= "0"; }
                                        String PTT_Com=editText_PTT_Com_Rec.getText().toString().trim().replace("'","''");
                                        String Date_Recep_Com   = editText_DateR_Com_Rec.getText().toString();
                                        String Date_Pereom_Com  = editText_DateP_Com_Prod.getText().toString();
                                            // The expiry date is optional on this form, so an
                                            // empty one is replaced with a fixed literal before
                                            // the insert.
                                            if(Date_Pereom_Com.equals("")) {  Date_Pereom_Com= "1970-12-31"; }
                                        String Commentaire_Com= WYSIWYG_HTML.trim().replace("'","''");
                                        String Produit_Cond_Com= editText_Cond_Com_Cond.getText().toString().trim().replace("'","''");
                                        String Stock_Cond_Com=editText_Stock_Com_Cond.getText().toString().trim().replace("'","''");

                                    // Images -------------------------------------------------------------------
                                        String Nom_Stock_Cond_Com="";
                                        // The single photo is moved from slot 1 to .Params when
                                        // set.
                                        if((!DOSSIER.equals(""))&&(!FICHIER.equals("")))
                                        { Nom_Stock_Cond_Com= String.valueOf(image_Stock_Com_Cond.getTag()); File dirave_img=new File("mnt/sdcard/Koumi/"+DOSSIER+"/"+Nom_Stock_Cond_Com); File Copy_image=new File("mnt/sdcard/Koumi/.Params/"+Nom_Stock_Cond_Com); dirave_img.renameTo(Copy_image); }   // Déplacement de la nouvelle image
                                    // Images -------------------------------------------------------------------

                                    String text_insert_lieu= "INSERT INTO `PRODUIT`(`Nom_Produit`, `Description`, `Operation_Produit`, `Produit_Parent`, `Date_Peremption`, `Date_Dechargement`, `Commentaire`,  `Produits_Conditionnement`, `Autres_Conditions`, `Photo_Conditions`,  `Prix_Unitaire`, `Adresse`, `PTT`, `Id_Compte`, `Code_Categorie`, `Code_Type_Produit`, `Date_Insertion_Phone`, Quantite) VALUES ('"+Nom_PrdP_Com+"', '', 'COMMERCIALISATION','"+Parent_Com+"' ,'"+Date_Pereom_Com+"', '"+Date_Recep_Com+"', '"+Commentaire_Com+"', '"+Produit_Cond_Com+"', '"+Stock_Cond_Com+"', '"+Nom_Stock_Cond_Com+"', "+Prix_Unit_Com+", '"+fonction_BD_Params.Get_Parametre("LT")+","+fonction_BD_Params.Get_Parametre("LG")+"', '"+PTT_Com+"', " + fonction_BD_Params.Get_Parametre("ID_COMPTE") + " , " + Liste_Cat_Id[spinner_Cat_Com_Cat.getSelectedItemPosition()] + " , " + Liste_Type_Prod_Id[spinner_Cat_Com_Type.getSelectedItemPosition()] + " , datetime('now'), -1)";
                                    // Prix_Unitaire, Id_Compte, Code_Categorie and
                                    // Code_Type_Produit are inserted unquoted, and Quantite is -1.
                                    fonction_BD_App.Insert_Param(text_insert_lieu, ctx);

                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------
                                        MainActivity.Current_Tab = 2;
                                        // Returns to MainActivity on tab 2 and closes this form.
                                        startActivity(new Intent(Produit_Insertion.this, MainActivity.class));
                                        finish();  // Fermer l'activité
                                        // Afficher les produits -------------------------------------------------------------------------------------------------------------

                                    return;
                            }
                            break;
                    }

                    // Moves on one page once the checks pass. When the new page is the last one
                    // the button changes to VALIDER: with NB_Form 4, going from page 3 to 4 makes
                    // Ind_Form equal NB_Form.
                    if(Ind_Form<NB_Form) // Passer à l'étape suivante
                    {
                        // The check icon is placed on the left and the arrow is removed, which
                        // shows that the next tap saves.
                        Ind_Form++; if (Ind_Form == NB_Form) { Inserer_produit_btn_fab.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.valider), null, null, null); Inserer_produit_btn_fab.setText("VALIDER"); }
                        // Modifiction des couches
                        for (int i = 0; i < List_Layout.length; i++) { List_Layout[i].setVisibility(View.GONE); }
                        // Only the page at index Ind_Form-1 stays visible.
                        List_Layout[Ind_Form-1].setVisibility(View.VISIBLE); // Afficher la couche concernée
                        toolbar.setTitle(Ind_Form+"/"+NB_Form); // Actualiser le titre de la barre de titre
                    }
                    // After any forward step the previous button becomes visible, because Ind_Form
                    // is at least 2.
                    Prec_produit_btn_fab.setVisibility(View.VISIBLE); // Autoriser le boutton "retour"
                }
            });

        }
        catch (Exception ex)
        {
            // An exception anywhere in the setup is shown as a toast, and the listeners after the
            // failing line are not attached.
            Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Dialog for adding a production zone. The zone is sent to the server; on success, the insert
     * statement the server returns is run locally and the zone spinner is rebuilt.
     */
    public class ViewDialog_Zone_Production
    {

        /**
         * The dialog's fields and buttons are local to this call, and the listeners reach them
         * through final variables.
         */
        public void showDialog(final Activity activity)
        {
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle("Zone de production");
            // The window has no title bar, so the title set above is not shown.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog_zone);

            // Name and Lat/Long inputs; the coordinates start from the stored LT and LG
            // parameters.
            final EditText zone_Nom = (EditText) dialog.findViewById(R.id.zone_Nom),  zone_Lat   = (EditText) dialog.findViewById(R.id.zone_Lat),     zone_Long  = (EditText) dialog.findViewById(R.id.zone_Long);
            final FloatingActionButton fab_Save_Info     =(FloatingActionButton) dialog.findViewById(R.id.fab_Save_Info);
                        FloatingActionButton fab_Pos_GPS =(FloatingActionButton) dialog.findViewById(R.id.fab_Pos_GPS);

            // Remplissage des champs
            zone_Nom.setText("");     zone_Lat.setText(new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LT")); zone_Long.setText(new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LG"));

            // Insertion de la nouvelle zone
            fab_Save_Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    // The name must have at least one non-blank character before anything else
                    // runs.
                    if(zone_Nom.getText().toString().trim().length()<1) { zone_Nom.setError("Veuillez renseigner ce champ"); zone_Nom.requestFocus(); return; }
                    else
                    {
                        // Checks locally whether a zone with the same trimmed name exists; quotes
                        // are doubled so names containing an apostrophe still form valid SQL.
                        Cursor ZONES   =new Fonction_BD_APP(activity,"",null,Fonction_Constants.BD_VERSION).Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Nom_Zone_Production ='"+zone_Nom.getText().toString().trim().replace("'", "''")+"'", activity);
                    // Only the row count is needed, so the cursor is closed straight away.
                    int Nb_Zones = ZONES.getCount(); ZONES.close();
                    // The server is contacted only when no local zone has that name.
                    if(Nb_Zones<1) // La zone n'existe pas
                    {
                        new Fonction_Constants(activity);
                        // Endpoint name resolved through Fonction_Constants.Get_Url after
                        // constructing Fonction_Constants with the activity.
                        String launchurl= Fonction_Constants.Get_Url("i_d_u_g_zone.php");
                        // Field names and values are parallel arrays: the account id, the trimmed
                        // name, the coordinates joined as "lat,long", and the action INSERTION.
                        final String[] Nom_champs   = new String[]{"Id_Compte", "Nom_Zone_Production", "Coordonnees_Zone_Production", "Action"};
                        // The coordinates are sent as typed in the dialog, not re-read from the
                        // parameters.
                        final String[] Valeurs      = new String[]{new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE"), zone_Nom.getText().toString().trim(), zone_Lat.getText().toString().trim()+","+zone_Long.getText().toString().trim(), "INSERTION"};

                        // The two boolean flags are passed through to FC_Recherche; the result
                        // comes back in onSuccess as a string array.
                        Fonction_Recherche_Serveur.FC_Recherche(activity, launchurl, Nom_champs, Valeurs, true, true, new Fonction_Recherche_Serveur.VolleyCallback()
                        {
                            @Override
                            public void onSuccess(String[] result)
                            {
                                // Only a status of "N" in result[0] is parsed; any other status is
                                // written to the debug log, with result[0] as the tag and
                                // result[1] as the message.
                                if (result[0].equals("N"))
                                {
                                    try
                                    {
                                        try
                                        {
                                            // result[1] must be a JSON array; a parse failure is
                                            // shown as a toast by the inner catch.
                                            JSONArray ZONES = new JSONArray(result[1]);
                                            for (int i = 0; i < ZONES.length(); i++)
                                            {
                                                JSONObject ZONE_INFO = ZONES.getJSONObject(i);
                                                // For each element whose Resultat is "1", Code holds
                                                // an SQL statement that is run on the local
                                                // database.
                                                if(ZONE_INFO.getString("Resultat").equals("1")) // Le code a été correctement enregistré
                                                {
                                                    // Requête d'insertion locale fournie par le serveur
                                                    new Fonction_BD_APP(activity,"",null,Fonction_Constants.BD_VERSION).Insert_Param(ZONE_INFO.getString("Code"), activity);
                                                    // The dialog closes before the spinner is rebuilt,
                                                    // so the new zone appears in the form underneath.
                                                    dialog.dismiss(); // Fermer le dialogue de l'ajout de zone
                                                    // Mise à jour de la liste déroulante -------------------------------------------------------------------------------------------------------
                                                    // Chargement des zones de productions
                                                        Cursor SELECT_ZONE       = fonction_BD_App.Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Code_Zone_Production <> 0",ctx);
                                                        // Rebuilds the zone arrays exactly as onCreate does,
                                                        // prompt at index 0, so position-to-id lookups stay
                                                        // valid for the new list.
                                                        Liste_Zone_Id  = new String[(SELECT_ZONE.getCount())+1]; Liste_Zone_Nom  = new String[(SELECT_ZONE.getCount())+1]; Liste_Zone_Id[0]=""; Liste_Zone_Nom[0]="Sélectionner une zone de production"; int Ind=1;
                                                        while (SELECT_ZONE.moveToNext()) { Liste_Zone_Id[Ind]=SELECT_ZONE.getString(SELECT_ZONE.getColumnIndex("Code_Zone_Production")); Liste_Zone_Nom[Ind]=SELECT_ZONE.getString(SELECT_ZONE.getColumnIndex("Nom_Zone_Production")); Ind ++; } SELECT_ZONE.close();
                                                        // A new adapter resets the zone selection to the
                                                        // prompt, so the user must pick the new zone.
                                                        ArrayAdapter<String> dataAdapter_spinner_Zone_Prod_Id = new ArrayAdapter<String>(ctx,android.R.layout.simple_spinner_item, Liste_Zone_Nom ); dataAdapter_spinner_Zone_Prod_Id.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner_Zone_Prod_Id.setAdapter(dataAdapter_spinner_Zone_Prod_Id);
                                                    // Chargement des zones de productions
                                                    // Mise à jour de la liste déroulante -------------------------------------------------------------------------------------------------------
                                                }
                                                else
                                                    { zone_Nom.setError("Echec d'enregistrement!");  } // Il y'a eu un problème
                                            }
                                        }
                                        catch (JSONException e) // L'enregistrement n'a pas été effectué
                                        { Toast.makeText(activity, e.getMessage(), Toast.LENGTH_SHORT).show();  }
                                    }
                                    catch (Exception e) {  }
                                }
                                else
                                    { Log.d(result[0], result[1]); }
                            }
                        });
                    }
                    else // La zone existe déjà
                        { zone_Nom.setError("Cette zone existe déjà"); zone_Nom.requestFocus(); }
                    }
                }
            });

            // Refreshes the dialog's coordinates on the same 1000 and 2000 ms schedule as the
            // unloading position button.
            fab_Pos_GPS.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Shows the stored LT/LG at once, before Fonction_GPS is built.
                    zone_Lat.setText(new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                    zone_Long.setText(new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                    new Fonction_GPS(activity,activity);

                    // Afficher un message de chargement (Attendre la localisation)
                    final AlertDialog alertDialog_Chargement = new AlertDialog.Builder(activity).create(); alertDialog_Chargement.setTitle("Chargement...");
                    // The non-cancellable progress dialog is closed by the runnable at 2000 ms.
                    alertDialog_Chargement.setIcon(R.drawable.chargement); ProgressBar progressBar= new ProgressBar(activity); progressBar.setIndeterminate(true); alertDialog_Chargement.setView(progressBar); alertDialog_Chargement.setCancelable(false); alertDialog_Chargement.show();

                    Handler handler = new Handler(); // Positionnement GPS
                    handler.postDelayed(new Runnable() { @Override public void run() { new Fonction_GPS(activity,activity); } }, 1000); // Run in 1000 Millisecond (1 second)
                    handler.postDelayed(new Runnable() { @Override public void run() { new Fonction_GPS(activity,activity); } }, 1000); // Run in 1000 Millisecond (1 second)
                    // Fonction_GPS is built again at 1000 ms twice and at 2000 ms once; the last
                    // runnable also closes the progress dialog.
                    handler.postDelayed(new Runnable() { @Override public void run() { new Fonction_GPS(activity,activity); alertDialog_Chargement.dismiss(); } }, 2000); // Run in 2000 Millisecond (2 seconds)
                    handler.postDelayed(new Runnable() {
                            // At 1000 ms the Lat/Long fields of the dialog are read again from the
                            // parameters.
                            @Override
                            public void run() {
                                // Actualisation de la position actuelle
                                zone_Lat.setText(new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                                zone_Long.setText(new Fonction_BD_Params(activity,"",null,Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                            }
                        }
                            , 1000); // Run in 1000 Millisecond (1 second)
                }
            });

            // Shown only after both listeners are attached.
            dialog.show();

        }
    }

    /**
     * Dialog listing the parent products gathered so far. It stores its ListView and adapter in
     * the activity fields so Actualiser_ListView can refresh them after a removal.
     */
    public class ViewDialog_Produit_Parent
    {
        public void showDialog(Activity activity)
        {
            // Cancellable dialog holding the parent list layout.
            final Dialog dialog = new Dialog(activity); dialog.setTitle("Produits"); dialog.requestWindowFeature(Window.FEATURE_CONTEXT_MENU); dialog.setCancelable(true); dialog.setContentView(R.layout.custom_dialog_produit_parent);

            // A new CustomAdapter reads the shared parent lists each time the dialog opens.
            Prod_ListView=(ListView)dialog.findViewById(R.id.cdpp_listView); customAdapter = new CustomAdapter(); Prod_ListView.setAdapter(customAdapter);

            dialog.show();
        }

    }

    /**
     * Back first closes an active scan. Otherwise it goes back one page, and on page 1 it returns
     * to MainActivity.
     */
    public void onBackPressed()
    {
        // Etape précédente
        if(Scan_En_Cours==1) { QrStop(false); } // Arrêt du scanner
        else
            {
            // From page 2 onward, Back runs the previous button's listener, so the page, the title
            // and the buttons stay in step.
            if(Ind_Form>=2) { Prec_produit_btn_fab.callOnClick(); }
            else // Afficher les produits -------------------------------------------------------------------------------------------------------------
                { startActivity(new Intent(act, MainActivity.class)); finish(); }  // Fermer l'activité
                // Afficher les produits -------------------------------------------------------------------------------------------------------------
            }
    }

    /**
     * Inflates the main menu and, when the stored LOGO_COMPAGNIE file exists in .Params, uses it
     * as the profile item's icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Afficher le profil utilisateur
        String Logo=fonction_BD_Params.Get_Parametre("LOGO_COMPAGNIE"); if((!Logo.equals(""))&&(new File("/mnt/sdcard/Koumi/.Params/"+Logo).exists())){ menu.findItem(R.id.action_profil).setIcon(Drawable.createFromPath("/mnt/sdcard/Koumi/.Params/"+Logo)); }

        // Returning true lets the menu be shown.
        return true;
    }

    /**
     * Settings is consumed without any action; profile opens User_Info and finishes this activity,
     * so the form in progress is lost.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        // R.id.action_settings is handled here only by returning true.
        if (id == R.id.action_settings) { return true; }
        else if (id == R.id.action_profil) { act.startActivity(new Intent(act, User_Info.class)); act.finish(); return true; }
        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes 1 and 2 fill Connexion_image, and 8 (camera) and 9 (gallery) fill the current
     * imageView in the chosen photo slot. A cancelled result does nothing, so the view keeps its
     * previous picture and tag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every branch below needs a non-cancelled result.
        if(resultCode!=RESULT_CANCELED)
        {
            Uri selectedImage;
            switch (requestCode)
            {
                case 1:
                    if (resultCode == RESULT_OK && data != null)
                    {
                        // Code 1 takes the bitmap from the "data" extra.
                        Bitmap photo = (Bitmap) data.getExtras().get("data");
                        // The bitmap is passed through MainActivity.GetResizedBitmap with 500
                        // before it is shown.
                        photo=MainActivity.GetResizedBitmap(photo,500);
                        Connexion_image.setImageBitmap(photo);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK && data != null)
                    {
                        // Code 2 looks up the file path of the picked image through the MediaStore
                        // DATA column.
                        selectedImage = data.getData();
                        String [] filePath = { MediaStore.Images.Media.DATA };
                        if (selectedImage != null)
                        {
                            // query can return null, and that case is skipped.
                            Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (c != null)
                            {
                                // Only the first row is used; the path comes from the DATA column.
                                c.moveToFirst();
                                String imagePath = c.getString(c.getColumnIndex(filePath[0]));
                                // decodeFile gives null when the path is missing or cannot be
                                // decoded.
                                Bitmap photo=BitmapFactory.decodeFile(imagePath);
                                if (photo == null) { c.close(); Toast.makeText(ctx, "Image illisible", Toast.LENGTH_SHORT).show(); break; } // Pas de chemin de fichier ou fichier illisible : l'image reste
                                photo=MainActivity.GetResizedBitmap(photo,500);
                                Connexion_image.setImageBitmap(photo);
                                // The resized image is written as JPEG at quality 100 to logo.jpeg
                                // in .Temp; a write error is only printed.
                                try { FileOutputStream out = new FileOutputStream("/mnt/sdcard/Koumi/.Temp/logo.jpeg");photo.compress(Bitmap.CompressFormat.JPEG, 100, out); out.flush(); out.close(); } catch (Exception e) { e.printStackTrace(); }
                                // The cursor is closed after the write.
                                c.close();
                            }
                        }
                    }
                    break;
                case 8:
                    if (resultCode == RESULT_OK)
                    {
                        try
                        {
                            // The camera wrote the photo to the URI built in SelectImage. The view
                            // loads that file from .Temp, takes the file name as its tag for the
                            // submit code, and the file is passed to GetResizedBitmap with 500.
                            // Slot 1 reads FICHIER and slot 2 reads FICHIER2.
                            if(Choix_Photo==1) { imageView.setImageDrawable(null); imageView.setImageURI(Uri.fromFile(new File("/mnt/sdcard/Koumi/.Temp/"+FICHIER))); imageView.setTag(FICHIER); MainActivity.GetResizedBitmap(new File("/mnt/sdcard/Koumi/.Temp/" + FICHIER), 500); }
                            else                 { imageView.setImageDrawable(null); imageView.setImageURI(Uri.fromFile(new File("/mnt/sdcard/Koumi/.Temp/"+FICHIER2))); imageView.setTag(FICHIER2); MainActivity.GetResizedBitmap(new File("/mnt/sdcard/Koumi/.Temp/" + FICHIER2), 500); }
                        }
                        catch (Exception e) {  e.printStackTrace();  }
                    }
                    break;
                case 9:
                    if (resultCode == RESULT_OK && data != null)
                    {
                        // Code 9: the gallery returns a content URI that is turned into a file
                        // path through MediaStore DATA.
                        selectedImage = data.getData();
                        String [] filePath = { MediaStore.Images.Media.DATA };
                        if (selectedImage != null)
                        {
                            // A null cursor skips the update.
                            Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);
                            if (c != null)
                            {
                                c.moveToFirst();
                                String imagePath = c.getString(c.getColumnIndex(filePath[0]));
                                // Decoding the file at that path; null triggers the toast and
                                // break on the next line.
                                Bitmap photo=BitmapFactory.decodeFile(imagePath);
                                if (photo == null) { c.close(); Toast.makeText(ctx, "Image illisible", Toast.LENGTH_SHORT).show(); break; } // Pas de chemin de fichier ou fichier illisible : l'image reste
                                    // Resized with 500 before display and before saving.
                                    photo=MainActivity.GetResizedBitmap(photo,500);
                                    imageView.setImageBitmap(photo);
                                    // Copies the picture into the slot's own folder and file name,
                                    // so submit can move it like a camera photo. The tag is set to
                                    // the same name.
                                    try
                                    {
                                        FileOutputStream out;
                                        // Slot 1 writes to DOSSIER/FICHIER, slot 2 to
                                        // DOSSIER2/FICHIER2; both were set by the photo listener
                                        // before SelectImage.
                                        if(Choix_Photo==1){ out = new FileOutputStream("/mnt/sdcard/Koumi/"+DOSSIER+"/"+FICHIER); imageView.setTag(FICHIER); }
                                        else                 { out = new FileOutputStream("/mnt/sdcard/Koumi/"+DOSSIER2+"/"+FICHIER2); imageView.setTag(FICHIER2); }
                                    // JPEG at quality 100, then flushed and closed.
                                    photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                    out.flush();
                                    out.close();
                                    } catch (Exception e) { e.printStackTrace(); }
                                    // The cursor is closed after the copy.
                                    c.close();
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Second photo slot, used when Choix_Photo is 2. It follows the same empty-means-none rule as
     * DOSSIER/FICHIER.
     */
    static String DOSSIER2="", FICHIER2="";
    // Utilitaire Image
    public void SelectImage(final ImageView imageView, final String Dossier, final String Fichier)
    {
        // Folders are created root first, then the slot folder, then .Temp, because each mkdir
        // makes only one level.
        File Repertoire  = new File("/mnt/sdcard/Koumi/"); if (!Repertoire.exists()) { Repertoire.mkdir(); }       // Créer le répertoire de l'application

        File Repertoire2  = new File("/mnt/sdcard/Koumi/"+Dossier+"/"); if (!Repertoire2.exists()) { Repertoire2.mkdir(); } // Créer le répertoire des photos

        File Repertoire3  = new File("/mnt/sdcard/Koumi/.Temp/"); if (!Repertoire3.exists()) { Repertoire3.mkdir(); } // Créer le répertoire des photos temporaires

        // The click handler matches the option by its text, so a label changed here must also be
        // changed in the comparisons below.
        final CharSequence[] options = { "Caméra", "Galerie", "Supprimer l'image", "Annuler" };
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Choisir une image");
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (options[item].equals("Caméra"))
                {
                    try
                    {
                        // Envoyer vers la caméra
                        Uri photoURI = null;
                        // From Android N on, a file URI given to another app throws
                        // FileUriExposedException, so a FileProvider content URI is used; its
                        // authority, package name plus ".provider", must match a provider declared
                        // in the manifest. Older versions pass a plain file URI.
                        if(Choix_Photo==1){ if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { photoURI = FileProvider.getUriForFile(ctx,  ctx.getPackageName() + ".provider",  new File("/mnt/sdcard/Koumi/"+ DOSSIER +"/" + FICHIER)); } else { photoURI = Uri.fromFile(new File("/mnt/sdcard/Koumi/" + DOSSIER + "/" + FICHIER)); } }
                        else              { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { photoURI = FileProvider.getUriForFile(ctx,  ctx.getPackageName() + ".provider",  new File("/mnt/sdcard/Koumi/"+ DOSSIER2 +"/" + FICHIER2)); } else { photoURI = Uri.fromFile(new File("/mnt/sdcard/Koumi/" + DOSSIER2 + "/" + FICHIER2)); } }
                        // Démarrer l'applicatin de caméra
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI); act.startActivityForResult(intent, 8);
                    }
                    catch (Exception e){  Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show();  }
                }
                else if (options[item].equals("Galerie")) { Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI); act.startActivityForResult(intent, 9); }
                else if (options[item].equals("Supprimer l'image"))
                {
                   try
                   {
                        // Deletes the file named by the arguments, not by the static fields.
                        File file = new File("/mnt/sdcard/Koumi/"+ Dossier +"/" + Fichier); if (file.exists()) { file.delete(); }
                        // Clearing the slot's folder and file makes the submit code skip the photo
                        // move.
                        if(Choix_Photo==1){ DOSSIER=""; FICHIER=""; } else { DOSSIER2=""; FICHIER2=""; }
                        // Restores the placeholder picture and an empty tag, so an empty name is
                        // stored.
                        imageView.setImageResource(R.drawable.image2);   imageView.setTag("");
                   } catch (Exception e) { Toast.makeText(act, e.getMessage(), Toast.LENGTH_SHORT).show();  }
                }
                else if (options[item].equals("Annuler")) { dialog.dismiss(); }
            }
        });
        // Annuler only closes the dialog, and the slot fields set before the call stay as they
        // were.
        builder.show();
    }
    // Utilitaire Image
    //SCAN
    public void QrStop(boolean status){
        // Stops the camera of the current scanner view and marks the scan as finished, so Back and
        // cancel stop calling QrStop.
        mScannerView.stopCamera();
        Scan_En_Cours=0;                    // Le scan est terminé
        // With true, the activity starts a new copy of itself and closes this one; every call in
        // this class passes false.
        if(status)
        {
            startActivity(new Intent(Produit_Insertion.this, Produit_Insertion.class));
            finish();  // Fermer l'activité
        }
    }
    /**
     * Handles a decoded code: closes the scan dialog, stops the camera, and asks the server which
     * product the code belongs to. A recognised product is appended to both parent lists.
     */
    @Override
    public void handleResult(Result result) {
        try {
            // dismiss does not fire the cancel listener, so the camera is stopped by the next
            // line.
            dialog_scan.dismiss();
            if(Scan_En_Cours==1) { QrStop(false); } // Arrêt du scanner
            String launchurl= Fonction_Constants.Get_Url("get_produit_by_code.php");
            String[] Nom_champs   = new String[]{"Code"};
            // The decoded text is sent as the single Code field.
            String[] Valeurs      = new String[]{result.getText().toString()};
            Fonction_Recherche_Serveur.FC_Recherche(ctx, launchurl, Nom_champs, Valeurs, true, true, new Fonction_Recherche_Serveur.VolleyCallback()
            {
                @Override
                public void onSuccess(String[] result)
                {
                    // Only an "N" status is parsed; other results are ignored here.
                    if (result[0].equals("N"))
                    {
                        try
                        {
                            // The first element of the returned array is read; an empty array
                            // throws, and the silent catch below swallows it.
                            JSONArray ZONES = new JSONArray(result[1]);
                            JSONObject ZONE_INFO = ZONES.getJSONObject(0);
                            // Resultat is compared in upper case, so "ok" also counts as a match.
                            if(ZONE_INFO.getString("Resultat").toUpperCase().equals("OK")) // Le code correspond à un produit
                            {
                                // Insérer le produit dans la liste des produits parents
                                NB_Produit_Parent++;
                                // Code and label are appended together, keeping the two lists
                                // parallel, and the counter goes up by one.
                                Liste_Produit_Parent.add(ZONE_INFO.getString("Code_Produit"));
                                Liste_Produit_Parent_Label.add(ZONE_INFO.getString("Produit"));
                            }
                            else { if(Choix_Qr_Code==1){ Toast.makeText(ctx, "Le système ne reconnait pas ce produit", Toast.LENGTH_LONG).show(); } else { if(Choix_Qr_Code==2){ Toast.makeText(ctx, "Le système ne reconnait pas ce produit", Toast.LENGTH_LONG).show(); } else { Toast.makeText(ctx, "Le système ne reconnait pas ce produit", Toast.LENGTH_LONG).show(); } }  } // Le code ne correspond à rien
                        }
                        catch (Exception ex) {  }
                    }
                }
            });
         } catch (Exception ex) { Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Opens a scanner dialog only while fewer than 10 parents have been added, so at most 10 are
     * ever added by scanning.
     */
    public void Scanner()
    {
        if(NB_Produit_Parent<10)
        {
        // A new scanner view is made for each scan and stored in the static field that QrStop
        // uses.
        mScannerView  = new ZXingScannerView(ctx); // Programmatically initialize the scannerView

        dialog_scan = new Dialog(act); dialog_scan.setTitle("Scan"); dialog_scan.requestWindowFeature(Window.FEATURE_NO_TITLE); dialog_scan.setCancelable(true); dialog_scan.setContentView(mScannerView);
        dialog_scan.show();
        // Cancelling the dialog with Back or an outside tap stops the camera through QrStop.
        dialog_scan.setOnCancelListener(new DialogInterface.OnCancelListener() { @Override public void onCancel(DialogInterface dialog) {  if(Scan_En_Cours==1) { QrStop(false); } } });

        // Results come back to handleResult on this activity.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();         // Démarrer la caméra
        // Marks the scan as active so onBackPressed and the cancel listener know the camera must
        // be stopped.
        Scan_En_Cours=1;                    // Scan en cours
        }
        else
            { Toast.makeText(ctx, "Maximum de 10 produits atteints", Toast.LENGTH_SHORT).show(); }
    }

    /**
     * Joins the parent codes, each followed by a semicolon, and writes the result to the debug
     * log.
     */
    void Formater_List()  //Code:
    {
        try
        {
        String Reponse = "";
        ListIterator itr2 = Liste_Produit_Parent.listIterator();
        while(itr2.hasNext()){ Reponse +=itr2.next() + ";";}
        Log.d("Code:",Reponse);
        }
        catch (NullPointerException e) { System.out.println("Exception thrown : " + e); }
    }

    /**
     * Replaces the adapter so the list redraws from the current parent lists; it needs
     * Prod_ListView, which ViewDialog_Produit_Parent sets.
     */
    void Actualiser_ListView()
    {
        customAdapter = new CustomAdapter(); Prod_ListView.setAdapter(customAdapter);
    }
    /**
     * Joins the parent codes with commas and no trailing comma: for codes 12 and 7 the loop builds
     * "12,7," and the substring removes the last character. An empty list returns "".
     */
    String Get_Produit_Parent_String()
    {
        String Reponse = ""; int IND=0;
        try
        {
            ListIterator itr2 = Liste_Produit_Parent.listIterator();
            while(itr2.hasNext()){ Reponse +=itr2.next() + ","; IND++; }
            if(IND>0){Reponse =Reponse.substring(0,Reponse.length()-1);}
        }
        catch (NullPointerException e) { Log.d("Erreur :",e.getMessage().toString()); }
        return Reponse;
    }
    /**
     * Adapter over the parallel parent lists: one row per code, showing "code - label" with a
     * button that removes that entry.
     */
    class CustomAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // The row count follows the code list, which always changes together with the label
            // list.
            return Liste_Produit_Parent.size();
        }

        @Override
        public Object getItem(int position) { return null; }

        @Override
        public long getItemId(int position) { return 0; }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row view is inflated on every call, and convertView is not reused.
            final View view = getLayoutInflater().inflate(R.layout.custom_dialog_produit_parent_list, null);

            ImageView imageView = (ImageView) view.findViewById(R.id.cdpp_imageButton);
            TextView textView_name=(TextView)view.findViewById(R.id.cdpp_textView);

            try
            {
                // Shows the code and the label at the same index.
                textView_name.setText(Liste_Produit_Parent.get(position).toString()+" - "+Liste_Produit_Parent_Label.get(position).toString());

                imageView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                            // Removes from both lists at the row's position, so later entries
                            // shift down by one.
                            Liste_Produit_Parent.remove(position);
                            Liste_Produit_Parent_Label.remove(position);
                            NB_Produit_Parent--;
                            // A new adapter redraws every row, so each row's stored position
                            // matches the lists again.
                            Actualiser_ListView();
                    }
                });
            }
            catch (Exception e) { }

            return view;
        }
    }


}
