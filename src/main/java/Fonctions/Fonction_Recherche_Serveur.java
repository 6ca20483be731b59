/*
 * Sends a POST request through Volley and reports the outcome through a single callback.
 * FC_Recherche first checks for an active network. If there is one, it may show a loading dialog
 * that cannot be cancelled, builds a request whose form fields pair each name with the value at
 * the same index, and queues it on one shared queue. A reply and a failure both arrive in
 * onSuccess as a two-element array: "N" with the response body, or "O" with a message chosen from
 * the error type. With no network it shows a dialog only when alert is set.
 */
package Fonctions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.lanlalio.apps.koumi.R;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParserException;

public class Fonction_Recherche_Serveur {

    /**
     * One array is shared by every call and overwritten before each callback, so a caller that
     * keeps it sees the next result replace the values; copy them if they must last.
     */
    static String[] Reponse = {"N", ""};
    /**
     * Created on first use from the application context, so it does not hold on to the calling
     * activity.
     */
    static RequestQueue File_Requetes;

    /**
     * Dialog controls only the loading dialog and alert only the no-network dialog;
     * Parametres_Valeur must be at least as long as Parametres_Nom.
     */
    public static void FC_Recherche(final Context ctx, String url, final String[] Parametres_Nom, final String[] Parametres_Valeur, final boolean alert, final boolean Dialog, final VolleyCallback callback) {
        try {
            // Built on every call but shown only when Dialog is true; ctx must be able to host a
            // dialog whenever Dialog or alert is set.
            final AlertDialog alertDialog_Chargement = new AlertDialog.Builder(ctx).create();
            NetworkInfo networkInfo = null;
            ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conMgr != null) {
                networkInfo = conMgr.getActiveNetworkInfo();
            }
            if (networkInfo != null && networkInfo.isConnected()) {
                if (Dialog) {
                    alertDialog_Chargement.setTitle("Chargement...");
                    alertDialog_Chargement.setIcon(R.drawable.chargement);
                    ProgressBar progressBar = new ProgressBar(ctx);
                    progressBar.setIndeterminate(true);
                    alertDialog_Chargement.setView(progressBar);
                    alertDialog_Chargement.setCancelable(false);
                    alertDialog_Chargement.show();
                }
                StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                        // On recupere la reponse du serveur
                        new Response.Listener<String>() {
                            @Override
                            public void onResponse(String response) {
                                if (Dialog) {
                                    alertDialog_Chargement.dismiss();
                                }
                                // Any response that Volley delivers as a success is reported as
                                // "N", whatever its body says.
                                Reponse[0] = "N";
                                Reponse[1] = response;
                                callback.onSuccess(Reponse);
                            }
                        },
                        // Recuperation de l'erreur rencontree
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (Dialog) {
                                    alertDialog_Chargement.dismiss();
                                }
                                Reponse[0] = "O";
                                // message starts as the previous Reponse[1]; every branch below
                                // overwrites it, so the old text survives only if a check itself
                                // throws.
                                String message = Reponse[1];
                                try {

                                    // A NoConnectionError is told apart by checking the network
                                    // again: still connected means the server did not answer,
                                    // otherwise the device is offline.
                                    if (error instanceof NoConnectionError) {
                                        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                                        NetworkInfo activeNetwork = null;
                                        if (connectivityManager != null) {
                                            activeNetwork = connectivityManager.getActiveNetworkInfo();
                                        }
                                        if (activeNetwork != null && activeNetwork.isConnected()) {
                                            message = "Serveur introuvable!";
                                        } else {
                                            message = "Veuillez vérifier votre connexion internet!";
                                        }
                                    } else if (error.getCause() instanceof MalformedURLException) {
                                        message = "Mauvaise requête!";
                                    } else if (error instanceof ParseError || error.getCause() instanceof IllegalStateException || error.getCause() instanceof JSONException || error.getCause() instanceof XmlPullParserException) {
                                        message = "Erreur de fichier (json ou xml)!";
                                    } else if (error.getCause() instanceof OutOfMemoryError) {
                                        message = "Out Of Memory Error.";
                                    } else if (error instanceof AuthFailureError) {
                                        message = "server couldn't find the authenticated request.";
                                    } else if (error instanceof ServerError || error.getCause() instanceof ServerError) {
                                        message = "Le serveur ne repond pas!";
                                    } else if (error instanceof TimeoutError || error.getCause() instanceof SocketTimeoutException
                                            || error.getCause() instanceof ConnectTimeoutException
                                            || error.getCause() instanceof SocketException
                                            || (error.getCause() != null && error.getCause().getMessage() != null
                                            && error.getCause().getMessage().contains("Connection timed out"))) {
                                        message = "Connection timeout error";
                                    } else {
                                        message = "Erreur survenue lors de la connexion!";
                                    }
                                } catch (Exception ignored) {
                                }

                                // Errors also go through onSuccess, and callers tell them apart by
                                // Reponse[0] being "O".
                                Reponse[1] = message;
                                callback.onSuccess(Reponse);
                            }
                        }) {
                    @Override
                    // Preparation de l'envoie des parametres au serveur
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> hashMap = new HashMap<String, String>();
                        for (int i = 0; i < Parametres_Nom.length; i++) {
                            hashMap.put(Parametres_Nom[i], Parametres_Valeur[i]);
                        }
                        return hashMap;
                    }
                };
                // One request queue, and its worker threads, serves every call.
                if (File_Requetes == null) File_Requetes = Volley.newRequestQueue(ctx.getApplicationContext());
                File_Requetes.add(stringRequest);
            } else {
                // With no network and alert false, nothing is shown and the callback is never
                // called, so the caller gets no reply at all.
                if (alert) {
                    AlertDialog alertDialog = new AlertDialog.Builder(ctx).create();
                    alertDialog.setTitle("Connexion internet");
                    alertDialog.setIcon(R.drawable.alert_info);
                    alertDialog.setMessage("Veuillez vérifier, SVP, votre connexion et réessayer.");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the OK button reports back, with "O" and "CONNEXION";
                                    // the dialog stays cancellable, so leaving it another way,
                                    // such as with the back key, sends nothing.
                                    Reponse[0] = "O";
                                    Reponse[1] = "CONNEXION";
                                    callback.onSuccess(Reponse);
                                }
                            });
                    alertDialog.show();
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A single method serves both outcomes; the array holds the status flag first and the text
     * second.
     */
    public interface VolleyCallback {
        void onSuccess(String[] Reponse);
    }
}
