/*
 * Uploads one local file to a folder on an FTP server and, when asked, writes a given value into a
 * column of a local product row. The constructor reads the stored FTP settings, then, if a network
 * is connected, asks the server for fresh FTP settings, saves them and starts UploadTask from the
 * response callback; without a connection it can only show a dialog. UploadTask connects, logs in,
 * changes folder and stores the file off the main thread, and sets the shared OK flag only when
 * every step succeeds. On the main thread it then updates the product row and calls
 * MainActivity.Actualiser_ListView_Produit.
 */
package Fonctions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.lanlalio.apps.koumi.MainActivity;
import com.lanlalio.apps.koumi.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fonction_FTP {
    private static final String TAG = "FTP Task";
    /**
     * Created anew for each upload in doInBackground, and disconnected on every exit path there.
     */
    FTPClient mFTPClient;
    private String Source = "";
    private String Destination = "";
    private String Dossier="";
    private String Code_Produit="";
    private String Champ="";
    private String Champ_Value="";
    private   Context context;
    /**
     * These fields are static, so every instance shares the FTP settings and the last instance
     * constructed overwrites them. FTP_PASS keeps its previous value, initially null, whenever the
     * stored password reads "NULL" in any letter case.
     */
    static String FTP_HOST;
    static String FTP_USER;
    static String FTP_PASS;
    /**
     * Written only by UploadTask: reset in onPreExecute, set to true as the last step of a fully
     * successful upload, then read in onPostExecute.
     */
    boolean OK;
    static boolean Actualiser;
    /**
     * Source is resolved under a fixed external-storage folder, while destination is the remote
     * file name inside dossier. Custom only decides whether the no-connection dialog is shown. The
     * upload starts asynchronously, so the constructor returns before any transfer happens.
     */
    public Fonction_FTP(Context ctx, String source, String destination, String dossier, boolean Custom, String code_produit, String champ, String champ_value, boolean actualiser)
    {
        context=ctx;
        Source = "/mnt/sdcard/Koumi/" + source;
        Destination = destination;
        Dossier = dossier;
        Code_Produit = code_produit;
        Champ = champ;
        Champ_Value = champ_value;
        Actualiser=actualiser;







        Fonction_BD_Params params=new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
        FTP_HOST=params.Get_Parametre("FTP_HOST");
        FTP_USER=params.Get_Parametre("FTP_USER");
        if(!params.Get_Parametre("FTP_PASS").toUpperCase().equals("NULL")) FTP_PASS=params.Get_Parametre("FTP_PASS");

        ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo=null;
        // getSystemService can return null; netInfo then stays null and the offline branch runs.
        if (connectivity != null) netInfo = connectivity.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            try
            {
                // Constructing Fonction_Constants loads the server host into its static fields,
                // which Get_Url needs on the lines below; without it the request URL would lack
                // the host.
                new Fonction_Constants(ctx);
                final Fonction_BD_Params compteParams=new Fonction_BD_Params(ctx, "", null, Fonction_Constants.BD_VERSION);
                String [] FN_Names={"Id_Compte", "FTP_Params"};
                String [] FN_Values={compteParams.Get_Parametre("ID_COMPTE"), ""};
                // The request sends the account id and an empty FTP_Params field. The callback
                // runs later, and it is the only place that starts the upload.
                Fonction_Recherche_Serveur.FC_Recherche(ctx, Fonction_Constants.Get_Url(Fonction_Constants.URL_GET_FTP_PARAMS), FN_Names, FN_Values, true, false, new Fonction_Recherche_Serveur.VolleyCallback() {

                    @Override
                    public void onSuccess(String[] Result)
                    {
                        // Only a result whose first element is "N" is handled. Any other result,
                        // or JSON that fails to parse, ends silently with no upload.
                        if(Result[0].equals("N"))
                        {
                            try
                            {
                                JSONArray jsonArray = new JSONArray(Result[1]);
                                // Only the first object of the returned array is used. Its three
                                // fields are saved and then read back, so the upload uses the
                                // stored values, with the same "NULL" password rule.
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                compteParams.update_PARAM("FTP_HOST", jsonObject.getString("FTP_HOST"), context);
                                compteParams.update_PARAM("FTP_USER", jsonObject.getString("FTP_USER"), context);
                                compteParams.update_PARAM("FTP_PASS", jsonObject.getString("FTP_PASS"), context);
                                FTP_HOST=compteParams.Get_Parametre("FTP_HOST");
                                FTP_USER=compteParams.Get_Parametre("FTP_USER");
                                if(!compteParams.Get_Parametre("FTP_PASS").toUpperCase().equals("NULL")) FTP_PASS=compteParams.Get_Parametre("FTP_PASS");
                                new UploadTask().execute();
                            }
                            catch (JSONException ex)
                            {

                            }
                        }
                    }

                });
            }
            catch(Exception ex)
            {
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }
        else
        {
            // When offline with Custom false, nothing happens and no upload is attempted.
            if(Custom)
            {
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Connexion internet");
                alertDialog.setIcon(R.drawable.alert_info);
                alertDialog.setMessage("Fichier de description inexistant sur votre périphérique, connexion internet requise pour le télécharger!");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,"OK",new DialogInterface.OnClickListener()
                {
                    // The empty handler means the button only closes the dialog.
                    public void onClick(DialogInterface dialog, int which)
                    {

                    }});
                alertDialog.show();
            }
        }
    }

    private class UploadTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d(TAG, "Start");
            OK=false;
        }

        @Override
        protected void onPostExecute(Void result) {

            // The local update needs a product code, a column name and a value; if any of them is
            // empty, nothing happens here. With all three set, the list refresh below runs whether
            // or not the upload succeeded, and any exception it throws is ignored.
            if(!Code_Produit.equals("") && !Champ.equals(""))
            {
                if(!Champ_Value.equals(""))
                {
                    if(OK)
                    {
                        Fonction_BD_APP bd_app=new Fonction_BD_APP(context, "", null, Fonction_Constants.BD_VERSION);
                        // The value is quoted with sqlEscapeString, while the column name and
                        // product code are inserted as given. For column Photo_Dechargement, value
                        // a.jpg and code 12, the statement is UPDATE PRODUIT SET
                        // Photo_Dechargement= 'a.jpg' WHERE Code_Produit=12.
                        String SQL="UPDATE PRODUIT SET " + Champ + "= "+DatabaseUtils.sqlEscapeString(Champ_Value)+" WHERE Code_Produit="+Code_Produit;
                        bd_app.Insert_Param(SQL, context);
                        Log.d("E", SQL);
                    }
                    try
                    {
                        MainActivity.Actualiser_ListView_Produit();
                    }
                    catch(Exception ex){}
                }
            }
            Log.d(TAG, "End");
            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            // Each failing step logs a message, leaves OK false, disconnects and returns early, so
            // the later steps never run.
            mFTPClient = new FTPClient();
            try
            {
                mFTPClient.connect(FTP_HOST, FTP.DEFAULT_PORT);
                // Login, binary mode and passive mode are set only when the connect reply is a
                // positive completion.
                if (FTPReply.isPositiveCompletion(mFTPClient.getReplyCode())) {
                    if (!mFTPClient.login(FTP_USER, FTP_PASS)) throw new IOException(mFTPClient.getReplyString());
                    // Binary mode keeps the file's bytes unchanged. Passive mode has the client
                    // open the data connection.
                    mFTPClient.setFileType(FTP.BINARY_FILE_TYPE);
                    mFTPClient.enterLocalPassiveMode();
                }
            }
            catch(Exception err)
            {
                Log.d(TAG, "Erreur de connexion avec l'hote : ");
                OK=false;
                try { mFTPClient.disconnect(); } catch (IOException ignored) { }
                return null;
            }

            //Changer de Dossier
            try
            {
                if (!mFTPClient.changeWorkingDirectory(Dossier)) throw new IOException(mFTPClient.getReplyString());
            }
            catch(Exception err)
            {
                Log.d(TAG, "Erreur de changement de Dossier");
                OK=false;
                try { mFTPClient.disconnect(); } catch (IOException ignored) { }
                return null;
            }

            //Envoye du fichier
            try
            {
                File f = new File(Source);
                // try-with-resources closes the local stream even when storeFile fails. A false
                // return from storeFile is turned into an exception so it takes the same failure
                // path.
                try (FileInputStream in2 = new FileInputStream(f)) {
                    if (!mFTPClient.storeFile(Destination, in2)) throw new IOException(mFTPClient.getReplyString());
                }
            }
            catch(Exception err)
            {
                Log.d(TAG, "Erreur d'envoi");
                OK=false;
                try { mFTPClient.disconnect(); } catch (IOException ignored) { }
                return null;
            }
            // Errors from logout or disconnect are ignored, so OK becomes true once the file has
            // been stored.
            try { mFTPClient.logout(); mFTPClient.disconnect(); } catch (IOException ignored) { }
            OK=true;
            return null;
        }
    }
}
