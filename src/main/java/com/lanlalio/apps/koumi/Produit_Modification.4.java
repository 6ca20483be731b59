package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_GPS;
import Fonctions.Fonction_Recherche_Serveur;
import Fonctions.Fonctions_2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Produit_Modification extends AppCompatActivity implements ZXingScannerView.ResultHandler {

    /**
     * Static so that the static ViewDialog_Informations can assign it. It keeps the last dialog's
     * image view after that dialog closes.
     */
    static ImageView Connexion_image;
    String[] Liste_Zone_Id;
    String[] Liste_Zone_Nom;
    ListView Prod_ListView;
    CustomAdapter customAdapter;
    Spinner spinner_Zone_Prod_Id;
    Context ctx = this;
    List Liste_Produit_Parent = new ArrayList<>();
    List Liste_Produit_Parent_Label = new ArrayList<>();
    int NB_Produit_Parent = 0;
    /**
     * Field initializers run in declaration order, so ctx is already this when this helper is
     * built, before onCreate.
     */
    Fonction_BD_APP fonction_BD_App = new Fonction_BD_APP(ctx, "", null, Fonction_Constants.BD_VERSION);

    /**
     * Static and independent of any Produit_Modification instance; it touches only the activity
     * passed in and the static image field.
     */
    public static class ViewDialog_Informations {

        //Dialog des informations du compte
        public void showDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle("Informations sur le compte");
            // requestWindowFeature must come before setContentView. With no title feature,
            // setTitle has no visible effect.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_informations_layout);

            final EditText Connexion_Nom = (EditText) dialog.findViewById(R.id.connexion_Nom);
            final EditText Connexion_Prenoms = (EditText) dialog.findViewById(R.id.connexion_Prenoms);
            final EditText Connexion_Compagnie = (EditText) dialog.findViewById(R.id.connexion_Compagnie);
            Connexion_image = (ImageView) dialog.findViewById(R.id.connexion_image);

            FloatingActionButton fab_Save_Info = (FloatingActionButton) dialog.findViewById(R.id.fab_Save_Info);

            Connexion_Nom.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("NOM_COMPTE"));
            Connexion_Prenoms.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("PRENOMS_COMPTE"));
            Connexion_Compagnie.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("NOM_COMPAGNIE"));

            //Affichage du logo s'il existe
            File file = new File("/mnt/sdcard/Koumi/.Params/logo.jpeg");
            // The logo is shown only if the file exists; otherwise the layout's default image
            // stays.
            if (file.exists()) {
                Connexion_image.setImageURI(Uri.parse("" + file));
            }

            fab_Save_Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only last name and first names are required, and they are not trimmed, so
                    // spaces alone pass. The company name may be empty.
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
                        // The instance is created for its side effect only and is not kept.
                        new Fonction_Constants(activity);
                        //Enregistrement serveur
                        final String[] Param_cles = {"Id_Compte", "Nom_Compte", "Prenoms_Compte", "Nom_Compagnie"};
                        // Values pair with Param_cles by index, so ID_COMPTE must stay first to
                        // match Id_Compte.
                        String[] Param_valeurs = {new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE"),
                                "" + Connexion_Nom.getText().toString(), "" + Connexion_Prenoms.getText().toString(), "" + Connexion_Compagnie.getText().toString()};
                        Fonction_Recherche_Serveur.FC_Recherche(activity, Fonction_Constants.Get_Url("set_sup_glob_params.php"), Param_cles, Param_valeurs, true, true, new Fonction_Recherche_Serveur.VolleyCallback() {
                            @Override
                            public void onSuccess(String[] Resultats) {
                                // The reply is applied only when Resultats[0] is "N". Any other
                                // value is just logged, with Resultats[0] as tag and Resultats[1]
                                // as message.
                                if (Resultats[0].equals("N")) {
                                    try {
                                        //Mise a jour des parametres locaux
                                        new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).update_PARAM("NOM_COMPTE", "" + Connexion_Nom.getText().toString(), activity);
                                        new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).update_PARAM("PRENOMS_COMPTE", "" + Connexion_Prenoms.getText().toString(), activity);
                                        new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).update_PARAM("NOM_COMPAGNIE", "" + Connexion_Compagnie.getText().toString(), activity);
                                        //Deplacement du logo temporaire
                                        if (new File("mnt/sdcard/Koumi/.Temp/logo.jpeg").exists()) {
                                            new File("mnt/sdcard/Koumi/.Temp/logo.jpeg").renameTo(new File("mnt/sdcard/Koumi/.Params/logo.jpeg"));
                                        }
                                        //Envoi du logo
                                        activity.startService(new Intent(activity, FTP_Service.class));
                                        // The remote file name carries the account id, so account
                                        // 42 uploads logo_42.jpeg into Dir_Logo.
                                        FTP_Service.Envoyer_Logo(activity, ".Params/logo.jpeg",
                                                "logo_" + new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("ID_COMPTE") + ".jpeg",
                                                "Dir_Logo");
                                        // The restart intent is built from MainActivity.SMS_Cont,
                                        // not from activity. Any failure in this block is caught
                                        // and ignored, so none of these steps reports an error.
                                        activity.startActivity(new Intent(MainActivity.SMS_Cont, Produit_Modification.class));
                                        activity.finish();
                                    } catch (Exception e) {
                                    }
                                } else {
                                    Log.d(Resultats[0], Resultats[1]);
                                }
                            }
                        });
                        // The server request runs asynchronously, so these two lines execute right
                        // after it is queued, before onSuccess is called, and the account screen
                        // is restarted without waiting for the reply.
                        activity.startActivity(new Intent(activity, Produit_Modification.class));
                        activity.finish();
                    }
                }
            });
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
     * Non-static because saving a zone rewrites the outer Liste_Zone_Id, Liste_Zone_Nom and
     * spinner_Zone_Prod_Id.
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

            // Coordinates are prefilled from the last stored LT and LG parameters, so they may be
            // stale until the GPS button is used.
            Zone_Nom.setText("");
            Zone_Lat.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LT"));
            Zone_Long.setText(new Fonction_BD_Params(activity, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("LG"));


            fab_Save_Info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(Zone_Nom.getText().toString().trim().length() < 1){
                        Zone_Nom.setError("Veuillez renseigner ce champ");
                        Zone_Nom.requestFocus();
                    }
                    else
                    {
                        Fonction_BD_APP fonction_bd_app = new Fonction_BD_APP(activity, "", null, Fonction_Constants.BD_VERSION);
                        // Single quotes are doubled to keep the name inside the SQL literal, so
                        // Bois d'Or is queried as 'Bois d''Or'. The check uses the trimmed name,
                        // the same value sent to the server.
                        Cursor c = fonction_bd_app.Get_Info("SELECT * FROM ZONE_PRODUCTION WHERE Nom_Zone_Production ='" + Zone_Nom.getText().toString().trim().replace("'","''") + "'", activity);
                        if(c.getCount()>=1){
                            Zone_Nom.setError("Cette zone existe déjà");
                            Zone_Nom.requestFocus();
                        }
                        else
                        {
                            new Fonction_Constants(activity);
                            //Enregistrement serveur
                            final String[] Param_cles = {"Id_Compte", "Nom_Zone_Production", "Coordonnees_Zone_Production", "Action"};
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
                                                    // Every element with Resultat "1" stores its Code,
                                                    // dismisses the dialog and reloads the spinner. Any
                                                    // other element only marks the name field.
                                                    if(jsonObject.getString("Resultat").equals("1")){
                                                        //Enregistrement local du code retourne
                                                        Fonction_BD_APP fonction_bd_app = new Fonction_BD_APP(activity, "", null, Fonction_Constants.BD_VERSION);
                                                        // The returned Code is passed to Insert_Param
                                                        // exactly as received.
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
                    // The loading dialog cannot be cancelled by the user; only the 2 s runnable
                    // dismisses it.
                    alertDialog_Chargement.setCancelable(false);
                    alertDialog_Chargement.show();
                    final Handler handler = new Handler();
                    // Fonction_GPS is built once at once, twice at 1 s and once at 2 s. Posts
                    // sharing a delay run in posting order on this thread, so the field refresh at
                    // 1 s follows both 1 s GPS calls.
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

    public class ViewDialog_Produit_Parent {

        //Dialog de la liste des produits parents
        public void showDialog(final Activity activity) {
            final Dialog dialog = new Dialog(activity);
            dialog.setTitle("Produits");
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCancelable(true);
            dialog.setContentView(R.layout.custom_dialog_produit_parent);

            // Each opening replaces the outer Prod_ListView and customAdapter, so only the latest
            // dialog's list is referenced.
            Prod_ListView = (ListView) dialog.findViewById(R.id.cdpp_listView);


            customAdapter = new CustomAdapter();
            Prod_ListView.setAdapter(customAdapter);

            dialog.show();
        }
    }

    /**
     * Liste_Produit_Parent and Liste_Produit_Parent_Label must stay the same length and aligned by
     * index. Row i shows element i of both lists, and the count comes from the first list only.
     */
    class CustomAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Liste_Produit_Parent.size();
        }

        @Override
        public Object getItem(int i) {
            // No item object or id is exposed; callers must index the outer lists directly.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view argument is not used.
            View v = getLayoutInflater().inflate(R.layout.custom_dialog_produit_parent_list, null);
            ImageView cdpp_imageButton = (ImageView) v.findViewById(R.id.cdpp_imageButton);
            TextView txt_News = (TextView) v.findViewById(R.id.cdpp_textView);
            try {
                //Remplissage des parametres
                txt_News.setText(Liste_Produit_Parent.get(position).toString() + " - " + Liste_Produit_Parent_Label.get(position).toString());
                cdpp_imageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // position is an int, so List.remove(int) removes by index. Both lists
                        // lose the same index, and NB_Produit_Parent is decremented to keep it
                        // equal to their size.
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
