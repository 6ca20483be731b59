/*
 * Uploads products that exist only on the phone and refreshes the FTP settings from the server.
 * Envoyer_Produit selects PRODUIT rows whose Code_Produit is still null and posts each row's
 * columns to insert_new_produit.php through Fonction_Recherche_Serveur. On a JSON reply it writes
 * the returned code back into the row matched by Date_Insertion_Phone, writes a QR image for that
 * code, starts FTP_Service and refreshes the product list. Update_Params posts the account id to
 * get_params_ftp.php and stores the FTP host, user and password it returns. Both requests are
 * asynchronous, so their callbacks run after the methods return, and the constructor already
 * starts one silent Update_Params call.
 */
package Fonctions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanlalio.apps.koumi.FTP_Service;
import com.lanlalio.apps.koumi.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fonction_MAJ_Produit {
    Context ctx;
    Activity act;
    /**
     * Holds the alert flag of the latest Envoyer_Produit call; the last-row check inside its loop
     * reads it.
     */
    boolean Cond=false;
    Fonction_BD_APP fonction_bd_app;
    /**
     * Update_Params builds its own local Fonction_BD_Params rather than using this one.
     */
    Fonction_BD_Params fonction_BD_Params;
    /**
     * Opens both database helpers with the shared BD_VERSION and fetches the FTP settings with
     * alert false, so a missing connection stays silent here.
     */
    public Fonction_MAJ_Produit(Context context, Activity activity) {
        ctx=context;
        act=activity;
        fonction_bd_app=new Fonction_BD_APP(ctx,"",null,Fonction_Constants.BD_VERSION);
        fonction_BD_Params=new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
        Update_Params(false);
    }

    /**
     * With alert true, the FTP settings are refreshed first and Fonction_Recherche_Serveur shows
     * its no-connection dialog; with false, both requests stay quiet when offline.
     */
    public void Envoyer_Produit(boolean alert){
        Cond=alert;
        try{
            if(alert){Update_Params(alert);}

            // Rows with a null Code_Produit are those the server has not acknowledged yet; once a
            // reply stores their code they stop matching this query.
            Cursor cursor_produit=fonction_bd_app.Get_Info("SELECT * FROM PRODUIT WHERE (Code_Produit IS NULL)",ctx);
            // Size and i count the rows so that the last one can be recognised; i rises as each
            // row is read.
            int Size=cursor_produit.getCount(); int i=0;
            while (cursor_produit.moveToNext()){i++;

                // The instance is built and dropped right before the static Get_Url call, as
                // Update_Params also does.
                new Fonction_Constants(ctx);

                String url=Fonction_Constants.Get_Url("insert_new_produit.php");
                // Colonnes and Valeurs are parallel lists of 28 entries: getParams pairs each name
                // with the value at the same position, so both must keep the same order.
                String[]Colonnes={"Nom_Produit","Description","Operation_Produit","Produit_Parent","Date_Production","Date_Arrivee","Date_Peremption","Date_Dechargement","Date_Chargement",
                        "Commentaire","Intrants","Produits_Conditionnement","Autres_Conditions","Photo_Conditions","Lieu_Dechargement","Photo_Dechargement","Coordonnees",
                        "Produits_Conditionnement_Ap_Trans","Autres_Conditions_Stockage_Ap_Trans","Photo_Conditionnement_Ap_Trans","Id_Compte","Code_Categorie","Code_Type_Produit",
                        "Code_Zone_Production","Date_Insertion_Phone","Adresse","PTT","Prix_Unitaire"};
                // A column missing from PRODUIT gives index -1, and the read then throws into the
                // outer catch, ending the whole pass.
                String[] Valeurs={
                        cursor_produit.getString(cursor_produit.getColumnIndex("Nom_Produit")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Description")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Operation_Produit")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Produit_Parent")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Date_Production")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Date_Arrivee")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Date_Peremption")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Date_Dechargement")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Date_Chargement")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Commentaire")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Intrants")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Produits_Conditionnement")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Autres_Conditions")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Photo_Conditions")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Lieu_Dechargement")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Photo_Dechargement")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Coordonnees")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Produits_Conditionnement_Ap_Trans")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Autres_Conditions_Stockage_Ap_Trans")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Photo_Conditionnement_Ap_Trans")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Id_Compte")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Code_Categorie")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Code_Type_Produit")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Code_Zone_Production")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Date_Insertion_Phone")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Adresse")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("PTT")),
                        cursor_produit.getString(cursor_produit.getColumnIndex("Prix_Unitaire"))
                };
                // String concatenation turns every value into a non-null string, so a null column
                // is posted as the text "null".
                for(int index=0; index<Valeurs.length; index++){Valeurs[index]=""+Valeurs[index];}
                // Dialog is false, so no loading dialog is shown; the callback runs later, after
                // this loop has already queued the other rows.
                Fonction_Recherche_Serveur.FC_Recherche(ctx, url, Colonnes, Valeurs, alert, false, new Fonction_Recherche_Serveur.VolleyCallback() {
                    @Override
                    public void onSuccess(String[] Reponse) {
                        // "N" means Reponse[1] is the server body; "O" means it is an error
                        // message.
                        if(Reponse[0].equals("N")) {
                            try{
                                Log.d(Reponse[0],Reponse[1]);
                                try {
                                    // On extrait les elements.
                                    JSONArray jsonArray = new JSONArray(Reponse[1]);
                                    // This i belongs to the callback and shadows the row counter
                                    // of the outer loop.
                                    int jsonSize=jsonArray.length(); int i=0;
                                    while (i < jsonSize) {
                                        JSONObject json_data = jsonArray.getJSONObject(i);
                                        // The server echoes Date_Insertion_Phone, which serves as
                                        // the key back to the local row; sqlEscapeString quotes
                                        // both values, and two rows with the same insertion date
                                        // would both receive the code.
                                        fonction_bd_app.Insert_Param("UPDATE PRODUIT SET Code_Produit="+DatabaseUtils.sqlEscapeString(json_data.getString("Code_Produit"))+" WHERE " +
                                        "Date_Insertion_Phone=" + DatabaseUtils.sqlEscapeString(json_data.getString("Date_Insertion_Phone")), ctx);
                                        // The QR text is the SERVEUR parameter, then
                                        // /recherche.php?P= and the code; for code 42 the image
                                        // goes to .Params/code_42.png.
                                        MainActivity.Generation_Qr_Code(new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION).Get_Parametre("SERVEUR")
                                                + "/recherche.php?P=" + json_data.getString("Code_Produit"), ".Params/code_"+json_data.getString("Code_Produit")+".png");
                                        // The service is started and Send_All is called for every
                                        // element of the reply, not once per batch.
                                        ctx.startService(new Intent(ctx, FTP_Service.class));
                                        FTP_Service.Send_All(ctx, true);
                                        MainActivity.Actualiser_ListView_Produit();

                                        i++;
                                    }
                                }
                                catch (JSONException e){
                                    // A reply that is not a JSON array, such as a plain-text
                                    // server message, ends here as a toast; rows already updated
                                    // in this loop keep their code.
                                    Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){Log.d("BackgroundTask", e.getMessage().toString());}
                        }
                        else{
                            // On the error path the message is only logged, so the row keeps its
                            // null code and is picked up by the next call.
                            Log.d(Reponse[0],Reponse[1]);
                       }

                    }
                });
                // This is true only on the last row when alert was set; it runs as soon as that
                // request is queued, before any reply arrives, and each successful reply refreshes
                // the list again.
                if(Size==i && Cond){
                    MainActivity.Actualiser_ListView_Produit();
                }
            }
            // The cursor is closed after every request is queued; the callbacks read only the JSON
            // reply, never the cursor.
            cursor_produit.close();
        }
        catch (Exception e){Log.d("BackgroundTask", e.getMessage().toString());}
    }
    private class BackgroundTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("BackgroundTask", "Start");
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            Log.d("BackgroundTask", "End");
            super.onPostExecute(result);
        }
    }
    /**
     * Asks for the FTP settings of the account stored under ID_COMPTE; FTP_Params is sent empty.
     */
    protected void Update_Params(boolean alert){
        try {
            new Fonction_Constants(ctx);
            final Fonction_BD_Params fonction_BD_Params = new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
            String url = Fonction_Constants.Get_Url("get_params_ftp.php");
            String[] Colonnes = {"Id_Compte", "FTP_Params"};
            String[] Valeurs = {fonction_BD_Params.Get_Parametre("ID_COMPTE"), ""};
            Fonction_Recherche_Serveur.FC_Recherche(ctx, url, Colonnes, Valeurs, alert, false, new Fonction_Recherche_Serveur.VolleyCallback() {
                @Override
                public void onSuccess(String[] Reponse) {
                    if (Reponse[0].equals("N")) {
                        try {
                            JSONArray jsonarray = new JSONArray(Reponse[1]);
                            // Only the first array element is read; an empty array or a missing
                            // key throws a JSONException, which is swallowed.
                            JSONObject jsonObject = jsonarray.getJSONObject(0);
                            // The three updates run in order, so a reply without FTP_PASS leaves
                            // the host and user already replaced and the old password in place.
                            fonction_BD_Params.update_PARAM("FTP_HOST", jsonObject.getString("FTP_HOST"),ctx);
                            fonction_BD_Params.update_PARAM("FTP_USER", jsonObject.getString("FTP_USER"),ctx);
                            fonction_BD_Params.update_PARAM("FTP_PASS", jsonObject.getString("FTP_PASS"),ctx);
                        } catch (JSONException e) { }

                }

                }
            });
        }
        catch (Exception e){Toast.makeText(ctx,e.getMessage(),Toast.LENGTH_SHORT).show();}
    }
}
