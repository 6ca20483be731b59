/*
 * Holds the endpoint file names for the app's server calls and builds full addresses from a server
 * host read from stored parameters. Constructing an instance loads the host, login and password
 * into static fields that every caller shares. Get_Url and the other builders therefore include
 * the host only after at least one construction.
 */
package Fonctions;

import android.content.Context;

public class Fonction_Constants {

    static String Hote="";
    static String Login="";
    static String Pass="";
    /**
     * Other helpers in this code pass BD_VERSION as their schema version, so changing it changes
     * the version they open with.
     */
    public static int BD_VERSION=3;
    public static String FTP_HOST="";
    public static String FTP_USER="";
    public static String FTP_PASS;
    private static final String ROOT_URL = "https://app-server.example/api/android/";

    public static final String URL_TEST_CONNEXION = "test.php";
    public static final String URL_CHECK_EXIST_COMPTE = "check_exist_compte.php";
    public static final String URL_ENREGISTRER_COMPTE = "enregistrer_compte.php";
    public static final String URL_VERIFIER_COMPTE = "verifier_compte.php";
    public static final String URL_ACTIVER_COMPTE = "activer_compte.php";
    public static final String URL_CHECK_LOGIN_MDP = "connexion.php";
    public static final String URL_SET_QUANTIRE = "set_quantite.php";
    public static final String URL_PARAMS_VARS = "get_params_vars.php";
    public static final String URL_I_D_U_G_ZONE = "i_d_u_g_zone.php";
    public static final String URL_GET_SUP_GLOB_PARAMS = "get_sup_glob_params.php";
    public static final String URL_SET_SUP_GLOB_PARAMS = "set_sup_glob_params.php";
    public static final String URL_RECHERCHER_PRODUIT = "get_produit_by_code.php";
    public static final String URL_INSERT_NEW_PRODUIT = "insert_new_produit.php";
    public static final String URL_UPDATE_PRODUIT = "update_produit.php";
    public static final String URL_GET_FTP_PARAMS = "get_params_ftp.php";


    static Context ctx;
    public Fonction_Constants(Context context)
    {
        ctx=context;
        Fonction_BD_Params params=new Fonction_BD_Params(ctx, "", null, BD_VERSION);
        Hote=params.Get_Parametre("SERVEUR");
        Login=params.Get_Parametre("LOGIN");
        Pass=params.Get_Parametre("PASS");

    }

    /**
     * Joins the host, a fixed folder and the file name. With host "h" and URL_TEST_CONNEXION it
     * yields "h/Dir_Android/test.php". Before any construction the host is empty and the result
     * starts with "/".
     */
    public static String Get_Url(String file)
    {
        return Hote +"/" + "Dir_Android/" + file;
    }
    public static String Get_PDF_Url(String file)
    {
        return Hote +"/" + "dompdf/" + file;
    }
    public static String Get_Download_Url(String file)
    {
        return Hote +"/" + file;
    }


}
