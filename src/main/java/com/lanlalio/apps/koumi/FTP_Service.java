/*
 * Offers static helpers that send product photos and a logo through Fonction_FTP and load
 * parameter codes from a server into the app database. Envoyer_Fichier and Envoyer_Logo do nothing
 * unless an active connection is reported. Send_All reads product rows from a local view and calls
 * Envoyer_Fichier once for each non-empty photo column that the row's operation type uses.
 * Load_Params sends the stored account id to a server script and inserts each returned code. The
 * Service part only returns START_STICKY and records its context in a static field.
 */
package com.lanlalio.apps.koumi;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_BD_Params;
import Fonctions.Fonction_Constants;
import Fonctions.Fonction_FTP;
import Fonctions.Fonction_Recherche_Serveur;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class FTP_Service extends Service {

    /**
     * Static, so it refers to the most recently started instance and stays null until
     * onStartCommand has run once.
     */
    static Context context;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        context = this;



        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY;

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }

    /**
     * Passes the arguments unchanged to a new Fonction_FTP, and only when connected; offline the
     * call returns silently and nothing is kept here for later.
     */
    public static void Envoyer_Fichier(Context cxt, String Code_Produit, String Photo_Name, String Photo_IDs, String Dossier_App, String Nom_Photo, String Dossier_Serveur, boolean Envoyer) {

        try
        {
            ConnectivityManager connMgr = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connMgr != null)
                networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                // Passes false and the product fields; Envoyer_Logo passes true and empty strings
                // instead.
                new Fonction_FTP(cxt,Dossier_App,Nom_Photo,Dossier_Serveur,false,Code_Produit,Photo_Name,Photo_IDs,Envoyer);
                Log.i("SUCCESS","File Uploaded!");
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }



    /**
     * Each call sends every photo found in the view again, since no row is marked or changed here.
     */
    public static void Send_All(Context cxt, boolean Envoyer) {

        Cursor res;

        try {

            Fonction_BD_APP BD_APP = new Fonction_BD_APP(cxt, "", null, Fonction_Constants.BD_VERSION);
            // The query drops rows without Code_Produit, so every Envoyer_Fichier call below has a
            // product code.
            res = BD_APP.Get_Info("SELECT * FROM VW_PRD_FL_DW_L WHERE (Code_Produit IS NOT NULL)", cxt);

            // A null in Operation_Produit or in a photo column is read like an empty one, so the
            // loop goes on to the later rows.
            while (res.moveToNext()) {
                // PRODUCTION and COMMERCIALISATION send only Photo_Conditions, TRANSFORMATION adds
                // Photo_Conditionnement_Ap_Trans, TRANSPORTATION adds Photo_Dechargement, and any
                // other value sends nothing.
                if ("PRODUCTION".equals(res.getString(res.getColumnIndex("Operation_Produit")))) {
                    if (!TextUtils.isEmpty(res.getString(res.getColumnIndex("Photo_Conditions")))){
                        // For a Photo_Conditions value a.jpg, this gives Photo_IDs a.jpg; Oui,
                        // local path .Params/a.jpg, name a.jpg and server folder Dir_Images; the
                        // other columns follow the same pattern.
                        Envoyer_Fichier(cxt, res.getString(res.getColumnIndex("Code_Produit")), "Photo_Conditions", res.getString(res.getColumnIndex("Photo_Conditions")) + "; Oui", ".Params/" + res.getString(res.getColumnIndex("Photo_Conditions")), res.getString(res.getColumnIndex("Photo_Conditions")), "Dir_Images", Envoyer);
                    }
                }
                else if ("TRANSFORMATION".equals(res.getString(res.getColumnIndex("Operation_Produit")))) {
                    if (!TextUtils.isEmpty(res.getString(res.getColumnIndex("Photo_Conditions")))) {
                        Envoyer_Fichier(cxt, res.getString(res.getColumnIndex("Code_Produit")), "Photo_Conditions", res.getString(res.getColumnIndex("Photo_Conditions")) + "; Oui", ".Params/" + res.getString(res.getColumnIndex("Photo_Conditions")), res.getString(res.getColumnIndex("Photo_Conditions")), "Dir_Images", Envoyer);
                    }
                    if (!TextUtils.isEmpty(res.getString(res.getColumnIndex("Photo_Conditionnement_Ap_Trans")))) {
                        Envoyer_Fichier(cxt, res.getString(res.getColumnIndex("Code_Produit")), "Photo_Conditionnement_Ap_Trans", res.getString(res.getColumnIndex("Photo_Conditionnement_Ap_Trans")) + "; Oui", ".Params/" + res.getString(res.getColumnIndex("Photo_Conditionnement_Ap_Trans")), res.getString(res.getColumnIndex("Photo_Conditionnement_Ap_Trans")), "Dir_Images", Envoyer);
                    }
                }
                else if ("TRANSPORTATION".equals(res.getString(res.getColumnIndex("Operation_Produit")))) {
                    if (!TextUtils.isEmpty(res.getString(res.getColumnIndex("Photo_Conditions")))) {
                        Envoyer_Fichier(cxt, res.getString(res.getColumnIndex("Code_Produit")), "Photo_Conditions", res.getString(res.getColumnIndex("Photo_Conditions")) + "; Oui", ".Params/" + res.getString(res.getColumnIndex("Photo_Conditions")), res.getString(res.getColumnIndex("Photo_Conditions")), "Dir_Images", Envoyer);
                    }
                    if (!TextUtils.isEmpty(res.getString(res.getColumnIndex("Photo_Dechargement")))) {
                        Envoyer_Fichier(cxt, res.getString(res.getColumnIndex("Code_Produit")), "Photo_Dechargement", res.getString(res.getColumnIndex("Photo_Dechargement")) + "; Oui", ".Params/" + res.getString(res.getColumnIndex("Photo_Dechargement")), res.getString(res.getColumnIndex("Photo_Dechargement")), "Dir_Images", Envoyer);
                    }
                }
                else if ("COMMERCIALISATION".equals(res.getString(res.getColumnIndex("Operation_Produit")))) {
                    if (!TextUtils.isEmpty(res.getString(res.getColumnIndex("Photo_Conditions")))) {
                        Envoyer_Fichier(cxt, res.getString(res.getColumnIndex("Code_Produit")), "Photo_Conditions", res.getString(res.getColumnIndex("Photo_Conditions")) + "; Oui", ".Params/" + res.getString(res.getColumnIndex("Photo_Conditions")), res.getString(res.getColumnIndex("Photo_Conditions")), "Dir_Images", Envoyer);
                    }
                }
            }
            res.close();

        } catch (Exception ignored) {

        }
    }

    /**
     * Passes true, empty product fields and Envoyer false, and like Envoyer_Fichier returns
     * without action when offline.
     */
    public static void Envoyer_Logo(Context cxt, String Dossier_App, String Nom_Photo, String Dossier_Serveur) {

        try
        {
            ConnectivityManager connMgr = (ConnectivityManager)cxt.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connMgr != null)
                networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                new Fonction_FTP(cxt,Dossier_App,Nom_Photo,Dossier_Serveur,true,"","","",false);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public static void Load_Params(Context context) {

        try {

            // The Fonction_Constants instance is built first and then discarded; after that, only
            // its static BD_VERSION and Get_Url are read.
            new Fonction_Constants(context);
            Fonction_BD_Params BD_Param = new Fonction_BD_Params(context, "", null, Fonction_Constants.BD_VERSION);

            String[] Keys = {"Id_Compte"};
            // The account id stored under ID_COMPTE is sent as the single Id_Compte pair, with
            // Keys and Values matched by index.
            String[] Values = {BD_Param.Get_Parametre("ID_COMPTE")};

            Fonction_Recherche_Serveur.FC_Recherche(context, Fonction_Constants.Get_Url("get_params_vars.php"), Keys, Values, false, false, new Fonction_Recherche_Serveur.VolleyCallback() {

                public void onSuccess(final String[] Results) {

                    // Only a first result of N is handled, with Results[1] read as a JSON array of
                    // objects that each hold a Code; any other first value inserts nothing.
                    if (Results[0].equals("N")) {

                        JSONArray responsearray;
                        try {
                            responsearray = new JSONArray(Results[1]);

                            int listlength = responsearray.length();
                            // For [{Code: A}, {Code: B}] this makes two Insert_Param calls; a bad
                            // element ends the loop in the catch, so codes before it stay inserted
                            // and later ones are skipped.
                            for (int i=0; i < listlength; i++) {
                                JSONObject responseobject = responsearray.getJSONObject(i);

                                // A new database helper is opened for each element.
                                Fonction_BD_APP BD = new Fonction_BD_APP(context, "", null, Fonction_Constants.BD_VERSION);
                                BD.Insert_Param(responseobject.getString("Code"), context);

                            }

                        } catch (Exception ignored) {}
                    }

                }
            });

        }
        catch (Exception ex)
        {
            Log.d("BackgroundTask", ex.getMessage().toString());
        }

    }

}
