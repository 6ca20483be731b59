package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_Permissions;
import Fonctions.Fonctions_2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scan results arrive through the ZXingScannerView.ResultHandler callback, so this activity must
 * implement handleResult.
 */
public class Produit_Modification extends AppCompatActivity implements ZXingScannerView.ResultHandler{

    /**
     * ctx and act both refer to this activity and must stay declared above the helper objects that
     * receive them, because a forward reference in a field initializer does not compile.
     */
    Context ctx = this;
    Activity act = this;

    /**
     * Static fields are shared by every instance of this activity and outlive it.
     */
    static ImageView imageView;
    static ImageView Connexion_image;

    LinearLayout[] List_Layout;
    Button Prec_produit_btn_fab;
    Button Inserer_produit_btn_fab;
    ListView Prod_ListView;
    CustomAdapter customAdapter;
    //Spinner
    Spinner spinner_Zone_Prod_Id;

    static int Choix_Photo = 1;
    static int Choix_Qr_Code = 1;
    int Scan_En_Cours = 0;
    int NB_Form = 0;
    int Ind_Form = 1;

    //GLOBALE VARIABLE DE FONCTION
    static String DOSSIER = "";
    static String DOSSIER2 = "";
    static String FICHIER = "";
    static String FICHIER2 = "";
    static String SQL = "";
    public static String WYSIWYG_HTML = "";

    /**
     * These arrays stay null until they are assigned.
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
     * Raw lists hold untyped elements, so every read needs a cast.
     */
    List Liste_Produit_Parent       = new ArrayList();
    List Liste_Produit_Parent_Label = new ArrayList();
    int NB_Produit_Parent= 0;

    static String Operation;

    //CATEGORIE
    String CODE_CATEGORIE = "";
    String CODE_TYPE_PRODUIT = "";
    String CODE_ZONE_PRODUCTION="";

    private static ZXingScannerView mScannerView;
    static Dialog dialog_scan;

    //FORMULAIRES
    String NOMouSOCIETE = "";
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
    String PTTC = "";
    String COORDONNEES = "";

    String PRODUITS_CONDITIONNEMENT_AP_TRANS = "";
    String AUTRES_CONDITIONS_STOCKAGE_AP_TRANS = "";
    String PHOTO_CONDITIONNEMENT_AP_TRANS = "";

    static String Date_Insertion_Phone;

    //Objet
    Fonction_Permissions fonction_permissions= new Fonction_Permissions(this,this);
    /**
     * Both database helpers are built with the same Fonction_Constants.BD_VERSION.
     */
    Fonction_BD_Params fonction_BD_Params = new Fonction_BD_Params(ctx,"",null, Fonction_Constants.BD_VERSION);
    Fonction_BD_APP fonction_BD_App       = new Fonction_BD_APP(ctx,"",null, Fonction_Constants.BD_VERSION);
    Fonctions_2 fonctions = new Fonctions_2(ctx,act);

}
