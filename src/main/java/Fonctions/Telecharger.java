/*
 * Downloads one file from a URL into a subfolder of the Koumi directory on external storage. It
 * shows a progress dialog while the download runs and a toast with the result. The constructor
 * does all the work: it creates the folders, checks for an active connection, and then either
 * starts the inner AsyncTask or shows an alert. The task uses the URL, file name, folder and
 * dialog held by its outer instance. onPreExecute shows the dialog, doInBackground streams the
 * response body into the file, and onPostExecute checks outputFile, which is null after any
 * failure, to choose between the success and error toasts.
 */
package Fonctions;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.lanlalio.apps.koumi.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Telecharger {

    private static final String TAG = "Download Task";

    private Context context;

    /**
     * downloadFileName starts empty and is set only when a connection is found, which is the same
     * branch that starts the task reading it.
     */
    private String downloadUrl, downloadFileName = "";
    /**
     * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread, so the outer
     * instance holds it rather than a local variable.
     */
    private ProgressDialog progressDialog;

    /**
     * One per instance: the background task reads it only when it runs, so a later download must
     * not change the folder of one still pending.
     */
    String Fold;

    public Telecharger(Context context, String downloadUrl, String Folder, String downloadFileName) {
        this.context = context;
        this.downloadUrl = downloadUrl;
        Fold = Folder;    //Nom du dossier

        // mkdir creates one level only, so the Koumi folder must exist before the subfolder is
        // made; if either fails, the task tries both again later.
        File Koumi = new File("/mnt/sdcard/Koumi/");
        if (!Koumi.exists()) {
            Koumi.mkdir();
        }
        File directory = new File("/mnt/sdcard/Koumi/" + Folder + "/");
        if (!directory.exists()) {
            directory.mkdir();
        }

        // getSystemService may return null, so a missing manager counts as no network and leads to
        // the alert.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo;
        if (connectivityManager != null)
            netInfo = connectivityManager.getActiveNetworkInfo();
        else
            netInfo = null;

        if (netInfo != null && netInfo.isConnected()) {
            this.downloadFileName = downloadFileName;
            Log.e(TAG, downloadFileName);
            // Each constructor call starts its own task and returns at once while the download
            // runs in the background.
            new DownloadingTask().execute();
        } else {
            // Without a connection nothing is downloaded and only this notice is shown; its OK
            // button just closes it.
            AlertDialog alertDialog = new AlertDialog.Builder(context).create();
            alertDialog.setTitle("Connexion internet");
            alertDialog.setIcon(R.drawable.alert_info);
            alertDialog.setMessage("Fichier de description inexistant sur votre périphérique, connexion internet requise pour le télécharger!");
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) { }
            });
            alertDialog.show();
        }
    }



    private class DownloadingTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set by doInBackground and read in onPostExecute; outputFile is non-null only when the
         * whole stream was copied without an exception, because the catch resets it to null.
         */
        File koumiStorage = null;
        File folderStorage = null;
        File outputFile = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Téléchargement...");
            // Cancelable lets the user close the dialog with back while the download goes on; the
            // isShowing check in onPostExecute covers that case.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                if(outputFile != null){
                    Toast.makeText(context,R.string.Download_1,Toast.LENGTH_SHORT).show();
                }else{

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }, 3000);

                    Toast.makeText(context, R.string.Erreur_K001, Toast.LENGTH_LONG).show();
                    Log.e(TAG, "1 : Download Failed");

                }
            } catch (Exception e) {

                e.printStackTrace();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 3000);
                Log.e(TAG, "2 : Download Failed with Exception - " + e.getLocalizedMessage());
            }

            super.onPostExecute(result);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                URL url = new URL(downloadUrl);//Create Download URl
                HttpURLConnection c = (HttpURLConnection) url.openConnection();//Open Url Connection
                c.setRequestMethod("GET");//Set Request Method to "GET" since we are grtting data
                c.connect();//connect the URL Connection

                //If Connection response is not OK then show Logs
                if (c.getResponseCode()!= HttpURLConnection.HTTP_OK) {
                    // The status is only logged here; for a 4xx or 5xx code the getInputStream
                    // call below throws an IOException, so the catch deletes the file and the
                    // error toast follows.
                    Log.e(TAG, "3 : Server returned HTTP " + c.getResponseCode()
                            + " " + c.getResponseMessage());

                }

                //Get File if SD card is present
                if (new CheckForSDCard().isSDCardPresent()) {

                    // Paths are rebuilt from the external storage root and this instance's Fold,
                    // then created below if missing, parent before child.
                    koumiStorage = new File(Environment.getExternalStorageDirectory()
                            + "/Koumi/");
                    folderStorage = new File(Environment.getExternalStorageDirectory()
                            + "/Koumi/"+  Fold + "/");
                } else {Toast.makeText(context, R.string.Erreur_K002, Toast.LENGTH_LONG).show(); }

                //If File is not present create directory
                if (!koumiStorage.exists()) {
                    koumiStorage.mkdir();
                    Log.e(TAG, "Directory Created.");
                }
                if (!folderStorage.exists()) {
                    folderStorage.mkdir();
                    Log.e(TAG, "Directory Created.");
                }

                // An existing file of this name is reused, and FileOutputStream truncates it, so
                // the download overwrites it rather than appending.
                outputFile = new File(folderStorage, downloadFileName);

                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                    Log.e(TAG, "File Created");
                }

                // Both streams close in reverse order when the block ends, also when a read or
                // write throws, before the outer catch runs.
                try (FileOutputStream fos = new FileOutputStream(outputFile);//Get OutputStream for NewFile Location
                     InputStream is = c.getInputStream()) {//Get InputStream for connection

                // read fills at most 1024 bytes and returns -1 at the end; only len1 bytes are
                // written each pass, so a 2500-byte body is written as 1024, 1024 and 452.
                byte[] buffer = new byte[1024];//Set buffer type
                int len1 = 0;//init length
                while ((len1 = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len1);//Write new file
                }
                } //Close all connection after doing task, also when it fails

            } catch (Exception e) {

                //Read exception if something went wrong
                e.printStackTrace();
                // An empty or partial file must not pass for a downloaded one.
                if (outputFile != null) outputFile.delete();
                outputFile = null;

                Log.e(TAG, "4 : Download Error Exception " + e.getMessage());
            }

            return null;
        }

    }

    public class CheckForSDCard {
        //Check If SD Card is present or not method
        public boolean isSDCardPresent() {
            // Only MEDIA_MOUNTED counts; a read-only mount or a removed card gives false.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return true;
            }
            return false;
        }
    }

}
