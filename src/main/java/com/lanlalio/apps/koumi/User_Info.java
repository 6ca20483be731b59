/*
 * Collects the account profile, either for a private person or for a structure, and registers it
 * with the server before the app continues to MainActivity. Stored parameters from
 * Fonction_BD_Params prefill two form blocks, and the spinner decides which block is visible, sets
 * Type_Licence and points the static Connexion_image at that block's logo view. SelectImage starts
 * the camera (request 1) or the gallery (request 2), and onActivityResult writes the picked
 * picture to Koumi/.Temp/logo.jpeg and into Connexion_image, tagged "logo.jpeg". Saving sends nine
 * parallel fields to set_sup_glob_params.php. Only when the reply starts with "N" does it move and
 * upload the logo, write the local parameters and open MainActivity.
 */
package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_GPS;
import Fonctions.Fonction_Permissions;
import Fonctions.Fonction_Recherche_Serveur;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

public class User_Info extends AppCompatActivity {

    /**
     * The ImageView that onActivityResult fills with a picked picture. It is set in onCreate from
     * the stored licence type and switched by the spinner listener. Being static, it is shared by
     * every instance of this activity.
     */
    static ImageView Connexion_image;
    /**
     * Both ctx and act are this activity. Field initializers run at construction, before onCreate,
     * so the helpers below are built with this context.
     */
    Context ctx = this;
    Activity act = this;
    /**
     * Holds 1 for a private person or 2 for a structure, derived as spinner position + 1. It
     * chooses which block the save button reads, and it is sent and stored as TYPE_LICENCE.
     */
    int Type_Licence = 1;
    Fonction_Permissions fonction_permissions = new Fonction_Permissions(this, this);
    /**
     * Shared parameter helper used for prefilling and, after a successful save, for update_PARAM.
     * The click handlers mostly build fresh Fonction_BD_Params instances from act.
     */
    Fonction_BD_Params fonction_BD_Params = new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
    Fonction_BD_APP fonction_BD_App = new Fonction_BD_APP(ctx, "", null, Fonction_Constants.BD_VERSION);
    String currentPhotoPath = "";


    /**
     * Builds the form, prefills it from stored parameters, shows the block matching TYPE_LICENCE
     * and wires the spinner, image, GPS and save listeners. Nothing is sent until the save button
     * is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_info);

        // Charger la Tool Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle("Version de test");
        toolbar.setSubtitle("Informations générales");
        setSupportActionBar(toolbar);

        // Charger toutes les permissions
        fonction_permissions.ALL_PERMISSION();

        // Charger les contrôles
        final Spinner spinner = (Spinner) findViewById(R.id.spinner_Type_Utilisateur);
        Button user_btn_fab = (Button) findViewById(R.id.user_btn_fab);
        final LinearLayout ll_User_Info_P = (LinearLayout) findViewById(R.id.ll_User_Info_P);
        final LinearLayout ll_User_Info_S = (LinearLayout) findViewById(R.id.ll_User_Info_S);
        final EditText editText_User_Nom_P = (EditText) findViewById(R.id.editText_User_Nom_P);
        final EditText editText_User_Prenoms_P = (EditText) findViewById(R.id.editText_User_Prenoms_P);
        final EditText editText_User_Adresse_P = (EditText) findViewById(R.id.editText_User_Adresse_P);
        final EditText editText_Adresse_Lat_User_P = (EditText) findViewById(R.id.editText_Adresse_Lat_User_P);
        final EditText editText_Adresse_Long_User_P = (EditText) findViewById(R.id.editText_Adresse_Long_User_P);
        final ImageButton btnAdressePosP = (ImageButton) findViewById(R.id.image_btn_Adresse_Pos_User_P);
        final ImageView image_User_P = (ImageView) findViewById(R.id.image_User_P);
        final EditText editText_User_Sigle_S = (EditText) findViewById(R.id.editText_User_Sigle_S);
        final EditText editText_User_Nom_S = (EditText) findViewById(R.id.editText_User_Nom_S);
        final EditText editText_User_Adresse_S = (EditText) findViewById(R.id.editText_User_Adresse_S);
        final EditText editText_Adresse_Lat_User_S = (EditText) findViewById(R.id.editText_Adresse_Lat_User_S);
        final EditText editText_Adresse_Long_User_S = (EditText) findViewById(R.id.editText_Adresse_Long_User_S);
        final ImageButton btnAdressePosS = (ImageButton) findViewById(R.id.image_btn_Adresse_Pos_User_S);
        final EditText editText_User_Autres_Info_S = (EditText) findViewById(R.id.editText_User_Autres_Info_S);
        final ImageView image_User_S = (ImageView) findViewById(R.id.image_User_S);

        // Recuperer les données sauvegardées
        editText_User_Nom_P.setText(fonction_BD_Params.Get_Parametre("NOM_COMPTE"));
        editText_User_Prenoms_P.setText(fonction_BD_Params.Get_Parametre("PRENOMS_COMPTE"));
        editText_User_Adresse_P.setText(fonction_BD_Params.Get_Parametre(""));
        editText_Adresse_Lat_User_P.setText("");
        editText_Adresse_Long_User_P.setText("");
        editText_User_Sigle_S.setText(fonction_BD_Params.Get_Parametre("SIGLE_COMPAGNIE"));
        editText_User_Nom_S.setText(fonction_BD_Params.Get_Parametre("NOM_COMPAGNIE"));
        editText_User_Autres_Info_S.setText(fonction_BD_Params.Get_Parametre("AUTRES_INFOS"));
        editText_User_Adresse_S.setText(fonction_BD_Params.Get_Parametre(""));
        editText_Adresse_Lat_User_S.setText("");
        editText_Adresse_Long_User_S.setText("");
        // COORD_COMPAGNIE is stored as "latitude,longitude", the same format the save handler
        // builds.
        String COORD_COMPAGNIE = fonction_BD_Params.Get_Parametre("COORD_COMPAGNIE");
        String ADRESSE_COMPAGNIE = fonction_BD_Params.Get_Parametre("ADRESSE_COMPAGNIE");
        String LOGO_COMPAGNIE = fonction_BD_Params.Get_Parametre("LOGO_COMPAGNIE");
        String TYPE_LICENCE = fonction_BD_Params.Get_Parametre("TYPE_LICENCE");

        // Charger le spinner
        String[] items = new String[]{"Particulier", "Structure (OP, Société, ONG, etc.)"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        // Masquer les blocks
        ll_User_Info_S.setVisibility(View.GONE);
        ll_User_Info_P.setVisibility(View.GONE);

        // Afficher le type de licence
        if (TYPE_LICENCE.equals("1")) {
            ll_User_Info_P.setVisibility(View.VISIBLE);
            spinner.setSelection(0);
            Connexion_image = image_User_P;
            editText_User_Adresse_P.setText(ADRESSE_COMPAGNIE);
            // Example: "12.3,-4.5" still has text once its commas are removed, so it splits into
            // "12.3" and "-4.5". A bare "," becomes empty and the fields stay blank. With limit
            // -1, "12.3," splits into "12.3" and "", so index 1 exists.
            if (!COORD_COMPAGNIE.replace(",", "").trim().equals("")) {
                // Garder les champs vides pour que la longitude existe toujours
                String[] COORD = COORD_COMPAGNIE.split(",", -1);
                editText_Adresse_Lat_User_P.setText(COORD[0]);
                editText_Adresse_Long_User_P.setText(COORD[1]);
            }
            if (!LOGO_COMPAGNIE.equals("")) {
                // The stored logo name is looked up in Koumi/.Params. When found, it is shown and
                // kept as the view's tag, and the save handler later reads that tag as
                // LOGO_COMPAGNIE.
                File file = new File("/mnt/sdcard/Koumi/.Params/" + LOGO_COMPAGNIE);
                if (file.exists()) {
                    image_User_P.setImageURI(Uri.parse("" + file));
                    image_User_P.setTag(LOGO_COMPAGNIE);
                }
            }
        } else {
            // Mirrors the private branch for the structure block, using the same stored address,
            // coordinates and logo.
            ll_User_Info_S.setVisibility(View.VISIBLE);
            spinner.setSelection(1);
            Connexion_image = image_User_S;
            editText_User_Adresse_S.setText(ADRESSE_COMPAGNIE);
            if (!COORD_COMPAGNIE.replace(",", "").trim().equals("")) {
                // Garder les champs vides pour que la longitude existe toujours
                String[] COORD = COORD_COMPAGNIE.split(",", -1);
                editText_Adresse_Lat_User_S.setText(COORD[0]);
                editText_Adresse_Long_User_S.setText(COORD[1]);
            }
            if (!LOGO_COMPAGNIE.equals("")) {
                File file = new File("/mnt/sdcard/Koumi/.Params/" + LOGO_COMPAGNIE);
                if (file.exists()) {
                    image_User_S.setImageURI(Uri.parse("" + file));
                    image_User_S.setTag(LOGO_COMPAGNIE);
                }
            }
        }

        // Action quand un type d'utilisateur est choisi
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                Type_Licence = position + 1;
                if (position == 0) {
                    ll_User_Info_S.setVisibility(View.GONE);
                    ll_User_Info_P.setVisibility(View.VISIBLE);
                    Connexion_image = image_User_P;

                } else {
                    ll_User_Info_P.setVisibility(View.GONE);
                    ll_User_Info_S.setVisibility(View.VISIBLE);
                    Connexion_image = image_User_S;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Evenement click sur les images
        image_User_P.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectImage(image_User_P, ".Params", "logo.jpeg");
            }
        });
        image_User_S.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SelectImage(image_User_S, ".Params", "logo.jpeg");
            }
        });

        // Evenement sur le bouton pour récuperer la position GPS du particulier
        btnAdressePosP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editText_Adresse_Lat_User_P.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                editText_Adresse_Long_User_P.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));

                new Fonction_GPS(act, act);
                final AlertDialog alertDialog_Chargement = new AlertDialog.Builder(act).create();
                alertDialog_Chargement.setTitle("Chargement...");
                alertDialog_Chargement.setIcon(R.drawable.chargement);
                ProgressBar progressBar = new ProgressBar(act);
                progressBar.setIndeterminate(true);
                alertDialog_Chargement.setView(progressBar);
                // Not cancelable, so the dialog stays until the 2000 ms runnable dismisses it.
                alertDialog_Chargement.setCancelable(false);
                alertDialog_Chargement.show();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Fonction_GPS(act, act);
                    }
                }, 1000);
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Fonction_GPS(act, act);
                    }
                }, 1000);
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Fonction_GPS(act, act);
                        alertDialog_Chargement.dismiss();
                    }
                }, 2000);
                final Handler handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each read builds a new Fonction_BD_Params from act, so it picks up
                        // whatever LT and LG hold when the runnable runs.
                        editText_Adresse_Lat_User_P.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                        editText_Adresse_Long_User_P.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                    }
                }, 1000);
            }
        });

        // Evenement sur le bouton pour récuperer la position GPS de la structure
        btnAdressePosS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                editText_Adresse_Lat_User_S.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                editText_Adresse_Long_User_S.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));

                new Fonction_GPS(act, act);
                final AlertDialog alertDialog_Chargement = new AlertDialog.Builder(act).create();
                alertDialog_Chargement.setTitle("Chargement...");
                alertDialog_Chargement.setIcon(R.drawable.chargement);
                ProgressBar progressBar = new ProgressBar(act);
                progressBar.setIndeterminate(true);
                alertDialog_Chargement.setView(progressBar);
                alertDialog_Chargement.setCancelable(false);
                alertDialog_Chargement.show();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Fonction_GPS(act, act);
                    }
                }, 1000);
                final Handler handler1 = new Handler();
                handler1.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Fonction_GPS(act, act);
                    }
                }, 1000);
                final Handler handler2 = new Handler();
                handler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Fonction_GPS(act, act);
                        alertDialog_Chargement.dismiss();
                    }
                }, 2000);
                final Handler handler3 = new Handler();
                handler3.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        editText_Adresse_Lat_User_S.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
                        editText_Adresse_Long_User_S.setText(new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));
                    }
                }, 1000);
            }
        });

        // Action quand l'utilisateur clic sur le boutton
        user_btn_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Type_Licence == 1) {
                    // Apostrophes are doubled before trimming, so "l'Est" becomes "l''Est".
                    // Coordinates are not escaped. Example: latitude "12.3" and an empty longitude
                    // give "12.3,".
                    final String NOM_COMPTE = editText_User_Nom_P.getText().toString().replace("'", "''").trim();
                    final String PRENOMS_COMPTE = editText_User_Prenoms_P.getText().toString().replace("'", "''").trim();
                    // The tag is "" after the delete option and "logo.jpeg" after a camera or
                    // gallery pick. Otherwise it holds the stored logo name set in onCreate.
                    final String LOGO_COMPAGNIE = String.valueOf(image_User_P.getTag());
                    final String ADRESSE_COMPAGNIE = editText_User_Adresse_P.getText().toString().replace("'", "''").trim();
                    final String COORD_COMPAGNIE = editText_Adresse_Lat_User_P.getText().toString().trim() + "," + editText_Adresse_Long_User_P.getText().toString().trim();

                    // Only the name and the first names are required. The first empty one gets an
                    // error and focus, and no request is sent.
                    if (NOM_COMPTE.equals("")) {
                        editText_User_Nom_P.setError("Ce champ doit être renseigné.");
                        editText_User_Nom_P.requestFocus();
                    } else if (PRENOMS_COMPTE.equals("")) {
                        editText_User_Prenoms_P.setError("Ce champ doit être renseigné.");
                        editText_User_Prenoms_P.requestFocus();
                    } else {
                        // Fonction_Constants is constructed with the context before Get_Url builds
                        // the server address below.
                        new Fonction_Constants(ctx);
                        // champs and datas are parallel nine-entry arrays: datas[i] is the value
                        // of field champs[i]. This branch sends empty strings for the three
                        // structure-only fields.
                        String[] champs = {
                                "Id_Compte",
                                "Nom_Compte",
                                "Prenoms_Compte",
                                "Adresse_Compagnie",
                                "Coord_Compagnie",
                                "Type_Licence",
                                "Sigle_Compagnie",
                                "Nom_Compagnie",
                                "Autres_Infos"
                        };
                        String[] datas = {
                                new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE"),
                                NOM_COMPTE,
                                PRENOMS_COMPTE,
                                ADRESSE_COMPAGNIE,
                                COORD_COMPAGNIE,
                                "" + Type_Licence,
                                "",
                                "",
                                ""
                        };
                        // The callback receives a String array. A first element "N" is the only
                        // case that stores anything; otherwise ok[1] is logged with ok[0] as the
                        // tag and shown in a toast.
                        Fonction_Recherche_Serveur.FC_Recherche(ctx, Fonction_Constants.Get_Url("set_sup_glob_params.php"), champs, datas, true, true, new Fonction_Recherche_Serveur.VolleyCallback() {
                            @Override
                            public void onSuccess(String[] ok) {
                                if (ok[0].equals("N")) {
                                    try {
                                        // With a logo set, .Temp/logo.jpeg is moved to
                                        // .Params/logo.jpeg. FTP_Service is then started and asked
                                        // to upload it under the remote name "logo_" + ID_COMPTE +
                                        // ".jpeg", for example ID "42" gives logo_42.jpeg.
                                        // renameTo returns false without throwing when the source
                                        // is absent, and its result is not checked, so the upload
                                        // uses whatever .Params/logo.jpeg holds.
                                        if (!LOGO_COMPAGNIE.equals("")) {
                                            File DB = new File("mnt/sdcard/Koumi/.Temp/logo.jpeg");
                                            File DB2 = new File("mnt/sdcard/Koumi/.Params/logo.jpeg");
                                            DB.renameTo(DB2);
                                            ctx.startService(new Intent(ctx, FTP_Service.class));
                                            FTP_Service.Envoyer_Logo(ctx, ".Params/logo.jpeg", "logo_" + new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE") + ".jpeg", "Dir_Logo");
                                        }
                                        // Local parameters are written only after server
                                        // acceptance, so a refused request leaves the stored
                                        // profile as it was. The values are stored with
                                        // apostrophes doubled as above.
                                        fonction_BD_Params.update_PARAM("NOM_COMPTE", NOM_COMPTE, ctx);
                                        fonction_BD_Params.update_PARAM("PRENOMS_COMPTE", PRENOMS_COMPTE, ctx);
                                        fonction_BD_Params.update_PARAM("LOGO_COMPAGNIE", LOGO_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("ADRESSE_COMPAGNIE", ADRESSE_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("COORD_COMPAGNIE", COORD_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("TYPE_LICENCE", "" + Type_Licence, ctx);

                                        // finish() removes this screen so Back from MainActivity
                                        // does not return to the form.
                                        startActivity(new Intent(act, MainActivity.class));
                                        finish();
                                    } catch (Exception e) {

                                    }
                                } else {
                                    Log.d(ok[0], ok[1]);
                                    Toast.makeText(ctx, ok[1], Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } else {
                    // Structure branch: sigle and name are required; other information, address
                    // and coordinates may be empty.
                    final String SIGLE_COMPAGNIE = editText_User_Sigle_S.getText().toString().replace("'", "''").trim();
                    final String NOM_COMPAGNIE = editText_User_Nom_S.getText().toString().replace("'", "''").trim();
                    final String LOGO_COMPAGNIE = String.valueOf(image_User_S.getTag());
                    final String ADRESSE_COMPAGNIE = editText_User_Adresse_S.getText().toString().replace("'", "''").trim();
                    final String COORD_COMPAGNIE = editText_Adresse_Lat_User_S.getText().toString().trim() + "," + editText_Adresse_Long_User_S.getText().toString().trim();
                    final String AUTRES_INFOS = editText_User_Autres_Info_S.getText().toString().replace("'", "''").trim();


                    if (SIGLE_COMPAGNIE.equals("")) {
                        editText_User_Sigle_S.setError("Ce champ doit être renseigné.");
                        editText_User_Sigle_S.requestFocus();
                    } else if (NOM_COMPAGNIE.equals("")) {
                        editText_User_Nom_S.setError("Ce champ doit être renseigné.");
                        editText_User_Nom_S.requestFocus();
                    } else {
                        new Fonction_Constants(ctx);
                        String[] champs = {
                                "Id_Compte",
                                "Nom_Compte",
                                "Prenoms_Compte",
                                "Adresse_Compagnie",
                                "Coord_Compagnie",
                                "Type_Licence",
                                "Sigle_Compagnie",
                                "Nom_Compagnie",
                                "Autres_Infos"
                        };
                        // Same nine-field layout as the private branch, with the name and
                        // first-name slots sent empty and the structure fields filled.
                        String[] datas = {
                                new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE"),
                                "",
                                "",
                                ADRESSE_COMPAGNIE,
                                COORD_COMPAGNIE,
                                "" + Type_Licence,
                                SIGLE_COMPAGNIE,
                                NOM_COMPAGNIE,
                                AUTRES_INFOS
                        };
                        Fonction_Recherche_Serveur.FC_Recherche(ctx, Fonction_Constants.Get_Url("set_sup_glob_params.php"), champs, datas, true, true, new Fonction_Recherche_Serveur.VolleyCallback() {
                            @Override
                            public void onSuccess(String[] ok) {
                                if (ok[0].equals("N")) {
                                    try {
                                        // Same logo move and upload as the private branch, keyed
                                        // on the structure view's tag.
                                        if (!LOGO_COMPAGNIE.equals("")) {
                                            File DB = new File("mnt/sdcard/Koumi/.Temp/logo.jpeg");
                                            File DB2 = new File("mnt/sdcard/Koumi/.Params/logo.jpeg");
                                            DB.renameTo(DB2);
                                            ctx.startService(new Intent(ctx, FTP_Service.class));
                                            FTP_Service.Envoyer_Logo(ctx, ".Params/logo.jpeg", "logo_" + new Fonction_BD_Params(act, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE") + ".jpeg", "Dir_Logo");
                                        }

                                        // Stores the structure fields plus the shared address,
                                        // coordinates and licence type. The private name and first
                                        // names are left as they were.
                                        fonction_BD_Params.update_PARAM("SIGLE_COMPAGNIE", SIGLE_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("NOM_COMPAGNIE", NOM_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("LOGO_COMPAGNIE", LOGO_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("AUTRES_INFOS", AUTRES_INFOS, ctx);
                                        fonction_BD_Params.update_PARAM("ADRESSE_COMPAGNIE", ADRESSE_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("COORD_COMPAGNIE", COORD_COMPAGNIE, ctx);
                                        fonction_BD_Params.update_PARAM("TYPE_LICENCE", "" + Type_Licence, ctx);

                                        startActivity(new Intent(act, MainActivity.class));
                                        finish();
                                    } catch (Exception e) {

                                    }
                                } else {
                                    // Unlike the private branch, a refusal here is only logged and
                                    // no toast is shown.
                                    Log.d(ok[0], ok[1]);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Creates Koumi, then Koumi/<Repertoire>, then Koumi/.Temp, one level at a time, since mkdir
     * does not create missing parents. It then offers four choices. Camera and gallery start
     * request codes 1 and 2, whose results land in Connexion_image rather than in the Image
     * argument; Image is used only by the delete option.
     */
    public void SelectImage(ImageView Image, String Repertoire, String Nom) {
        File RepO = new File("/mnt/sdcard/Koumi/");
        if (!RepO.exists())
            RepO.mkdir();

        RepO = new File("/mnt/sdcard/Koumi/" + Repertoire + "/");
        if (!RepO.exists())
            RepO.mkdir();

        File RepT = new File("/mnt/sdcard/Koumi/.Temp/");
        if (!RepT.exists())
            RepT.mkdir();

        // The click handler matches these labels by text, so changing a label means changing the
        // matching comparison below.
        final CharSequence[] options = {"Caméra", "Galerie", "Supprimer l'image", "Annuler"};

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle("Choisir une image");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals("Caméra")) {
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        Uri photoURI = null;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            photoURI = FileProvider.getUriForFile(ctx,
                                    ctx.getPackageName() + ".provider",
                                    new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg"));
                        } else photoURI = Uri.fromFile(new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg"));

                        // With EXTRA_OUTPUT, the camera writes the full picture to .Temp/logo.jpeg
                        // and the result intent may carry no data, which is why case 1 reads the
                        // file instead of the intent.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                        act.startActivityForResult(intent, 1);
                    } catch (Exception e) {
                        Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else if (options[which].equals("Galerie")) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    act.startActivityForResult(intent, 2);
                } else if (options[which].equals("Supprimer l'image")) {
                    try {
                        // Supprimer le fichier s'il existe
                        File file = new File("/mnt/sdcard/Koumi/" + Repertoire + "/" + Nom);
                        if (file.exists()) file.delete();

                        // Supprimer l'image de la fênetre
                        Image.setImageResource(R.drawable.image2);
                        Image.setTag("");
                    } catch (Exception e) {
                        Toast.makeText(act, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } else if (options[which].equals("Annuler")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Results other than RESULT_CANCELED are handled per request code; both branches still require
     * RESULT_OK. Either way the picture ends up as .Temp/logo.jpeg with tag "logo.jpeg", which is
     * where the save handler moves it from.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_CANCELED) {
            switch (requestCode) {
                case 1:
                    if (resultCode == RESULT_OK) {
                        // ImageView.setImageURI skips reloading when given the same URI it already
                        // shows. Clearing the drawable first makes a second camera shot to the
                        // same path appear.
                        Connexion_image.setImageDrawable(null);
                        Connexion_image.setImageURI(Uri.fromFile(new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg")));
                        Connexion_image.setTag("logo.jpeg");
                        File image = new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg");
                        // The captured file is passed to GetResizedBitmap with 500; the returned
                        // value is not kept here.
                        MainActivity.GetResizedBitmap(image, 500);
                    }
                    break;
                case 2:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            Uri selectedImage = data.getData();
                            // The gallery URI is resolved to a file path through the MediaStore
                            // DATA column, then decoded.
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            if (selectedImage != null) {
                                Cursor c = act.getContentResolver().query(selectedImage, filePath, null, null, null);

                                if (c != null) {
                                    c.moveToFirst();
                                    int columnIndex = c.getColumnIndex(filePath[0]);
                                    String picturePath = c.getString(columnIndex);
                                    Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                                    // No file path (cloud or document provider) or an unreadable file: the logo stays as it was.
                                    if (bitmap == null) { c.close(); Toast.makeText(ctx, "Image illisible", Toast.LENGTH_SHORT).show(); break; }
                                    // The decoded picture is resized with 500 and shown, then
                                    // rewritten as a JPEG at quality 100 into .Temp/logo.jpeg.
                                    // This puts gallery picks in the same place as camera shots.
                                    bitmap = MainActivity.GetResizedBitmap(bitmap, 500);
                                    Connexion_image.setImageBitmap(bitmap);
                                    Connexion_image.setTag("logo.jpeg");

                                    FileOutputStream out = null;
                                    try {
                                        out = new FileOutputStream("/mnt/sdcard/Koumi/.Temp/logo.jpeg");
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                        out.flush();
                                        out.close();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // The cursor is closed here on the normal path; the early
                                    // break above closes it before leaving the switch.
                                    c.close();
                                }
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Retour à la MainActivity
        startActivity(new Intent(act, MainActivity.class));
        finish();
    }
}
