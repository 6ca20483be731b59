/*
 * Opens a local SQLite database for the app. On first use it creates the history, category group,
 * category, product type, production zone and product tables and a view, then seeds the history
 * table with five rows. Callers run writes through Insert_Param and reads through Get_Info. Both
 * get the database from the helper and report any SQL failure with a toast instead of throwing, so
 * a caller sees either nothing happen or a null cursor.
 */
package Fonctions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class Fonction_BD_APP extends SQLiteOpenHelper
{
    Context ctx;
    /**
     * The DDL strings are public so other code can reuse them. None of the tables declares a
     * primary key, so inserting the same code twice leaves duplicate rows.
     */
    public static final String Create_Table_Historique = "CREATE TABLE HISTORIQUE (CODE_QR varchar(255), PRODUIT varchar(255), STATUT varchar(255), DATE_RECHERCHE date, LU varchar(3), DESCRIPTION TEXT);";
    public static final String Create_Table_Groupe_Categorie = "CREATE TABLE GROUPE_CATEGORIE (Code_Groupe_Categorie INTEGER, Operation_Produit VARCHAR(255), Nom_Groupe_Categorie VARCHAR(255));";
    public static final String Create_Table_Categorie= "CREATE TABLE CATEGORIE (Code_Categorie INTEGER, Nom_Categorie VARCHAR(255), Code_Groupe_Categorie INTEGER);";
    public static final String Create_Table_Type_Produit = "CREATE TABLE TYPE_PRODUIT (Code_Type_Produit INTEGER, Operation_Produit VARCHAR(255), Nom_Type_Produit VARCHAR(255));";

    /**
     * Most date columns in PRODUIT are declared as text, so ordering or comparing them works on
     * the characters. Date_Insertion_Phone is the only DATETIME column.
     */
    public static final String Create_Table_Produit = "CREATE TABLE PRODUIT (Code_Produit INTEGER, "
            + " Nom_Produit VARCHAR(255), "
            + " Description text, "
            + " Operation_Produit VARCHAR(250), "
            + " Produit_Parent text, "
            + " Date_Production VARCHAR(255), "
            + " Date_Arrivee VARCHAR(255), "
            + " Date_Peremption VARCHAR(255), "
            + " Date_Dechargement VARCHAR(255), "
            + " Date_Chargement VARCHAR(255), "
            + " Commentaire text, "
            + " Intrants text, "
            + " Produits_Conditionnement text, "
            + " Autres_Conditions text, "
            + " Photo_Conditions VARCHAR(255) , "
            + " Lieu_Dechargement text, "
            + " Photo_Dechargement VARCHAR(255) , "
            + " Prix_Unitaire DOUBLE, Quantite INTEGER, Adresse VARCHAR(255), PTT VARCHAR(255), "
            + " Coordonnees VARCHAR(255) , "
            + " Produits_Conditionnement_Ap_Trans VARCHAR(255) , "
            + " Autres_Conditions_Stockage_Ap_Trans VARCHAR(255) , "
            + " Photo_Conditionnement_Ap_Trans VARCHAR(255) , "
            + " Id_Compte INTEGER , "
            + " Code_Categorie INTEGER , "
            + " Code_Type_Produit INTEGER , "
            + " Code_Zone_Production INTEGER, "
            + " Date_Insertion_Phone DATETIME);";

    public static final String Create_Table_Zone_Production = "CREATE TABLE ZONE_PRODUCTION (Code_Zone_Production INTEGER, Nom_Zone_Production VARCHAR(255), Coordonnees_Zone_Production VARCHAR(250), Id_Compte INTEGER);";

    /**
     * The view keeps product rows where at least one of the three photo columns holds a non-empty
     * value that does not end in "Oui". For example, Photo_Conditions = 'img.jpg' qualifies, while
     * 'img.jpgOui', or NULL in all three columns, does not. SQLite LIKE ignores ASCII case, so an
     * ending of "oui" is excluded too.
     */
    public static final String Create_View_1="CREATE VIEW VW_PRD_FL_DW_L AS SELECT * FROM `PRODUIT` WHERE (    (`Photo_Conditions` IS NOT NULL AND `Photo_Conditions` <> '' AND `Photo_Conditions` NOT LIKE '%Oui') OR     (`Photo_Dechargement` IS NOT NULL AND `Photo_Dechargement` <> '' AND `Photo_Dechargement` NOT LIKE '%Oui') OR     (`Photo_Conditionnement_Ap_Trans` IS NOT NULL AND `Photo_Conditionnement_Ap_Trans` <> '' AND `Photo_Conditionnement_Ap_Trans` NOT LIKE '%Oui'))";






    /**
     * The name argument is not used: the super call fixes the file name, so helpers created
     * anywhere share one database. The context is kept only for the toast shown when onCreate
     * fails.
     */
    public Fonction_BD_APP(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, "KOUMI_APP_BD.db", factory, version);
        ctx=context;
    }

    /**
     * Runs only when the database file does not exist yet. Tables are created before the view
     * because the view selects from PRODUIT, and the seed insert runs last. If a statement throws,
     * the ones after it are skipped and the exception does not reach the helper.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {
        try
        {
            db.execSQL(Create_Table_Historique);
            db.execSQL(Create_Table_Groupe_Categorie);
            db.execSQL(Create_Table_Categorie);
            db.execSQL(Create_Table_Type_Produit);
            db.execSQL(Create_Table_Zone_Production);
            db.execSQL(Create_Table_Produit);
            db.execSQL(Create_View_1);

            //Historique
            String SQL="INSERT INTO HISTORIQUE("+
                    "CODE_QR, PRODUIT, STATUT, DATE_RECHERCHE, LU)" +
                    " VALUES ('55', '55','question','13/02/2020 21:17', 'Oui'), ('99', '99','question','01/02/2020 12:57', 'Oui'), ('50', '50','question','29/04/2020 12:33', 'Oui'), ('4', '4','non_ok','30/04/2020 18:03', 'Oui'), ('2', '2','question','30/04/2020 18:03', 'Oui')";
            // Seeds five history rows with DESCRIPTION left NULL. DATE_RECHERCHE holds
            // day/month/year text even though the column is declared date.
            db.execSQL(SQL);
        }
        catch(Exception ex)
        {

            Toast.makeText(ctx, ex.getMessage(), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {


    }

    /**
     * Executes any single statement that returns no rows, not only inserts, on the writable
     * database. On failure it shows the message as a long toast using the passed context rather
     * than the stored one, and the caller gets no other signal.
     */
    public void Insert_Param(String sql, Context ctx)
    {
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            db.execSQL(sql);
        }catch(Exception ex){ Toast.makeText(ctx, ex.getMessage(),Toast.LENGTH_LONG).show(); }
    }

    /**
     * Runs a raw query with no bound arguments, so any values must already be embedded in sql. On
     * failure it shows a toast and returns null, so callers must check for null. The caller owns
     * the returned cursor and must close it.
     */
    public Cursor  Get_Info(String sql, Context ctx)
    {
        try
        {
            SQLiteDatabase db=this.getWritableDatabase();
            return db.rawQuery(sql, null);

        }catch(Exception ex)
        {
            Toast.makeText(ctx, ex.getMessage(),Toast.LENGTH_SHORT).show();
        }
        return null;

    }












}
