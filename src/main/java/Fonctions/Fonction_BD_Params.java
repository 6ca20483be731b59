/*
 * Keeps the app's settings and a country reference list in a local SQLite database built on
 * Android's open helper. On first open, onCreate creates and seeds a key/value settings table and
 * a table of countries with their dialing codes and two-letter codes. A version increase drops
 * both tables and reseeds them through onCreate. update_PARAM and Get_Parametre read and write
 * single settings by key, while Get_Info hands back a cursor for any query the caller supplies.
 */
package Fonctions;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

public class Fonction_BD_Params extends SQLiteOpenHelper {
    /**
     * Used only by onCreate's error toast; update_PARAM and Get_Info take their own Context
     * parameter, which shadows this field inside those methods.
     */
    Context ctx;

    /**
     * PARAMETRE is the primary key, so each setting name has at most one row and an UPDATE by name
     * touches zero or one row.
     */
    public static final String Create_Table_Parametres = "CREATE TABLE PARAMETRES (PARAMETRE varchar(50) PRIMARY KEY, VALEUR varchar(255));";
    /**
     * Every setting the app can store must be seeded here, because update_PARAM only updates and
     * never inserts; updating a name missing from this list matches no row and changes nothing
     * without any error.
     */
    public static final String Insert_Parametres = "INSERT INTO parametres (PARAMETRE, VALEUR) VALUES ('LICENCE', ''), ('LOGIN', ''), ('MDP', ''), ('SERVEUR', 'http://app.example'), ('LG', ''), ('LT', ''), ('TELEPHONE', ''), ('INSCRIPTION', '-1'), ('RAFALE', 'NON'), ('NOTIFICATION', 'OUI'), ('FTP_HOST', ''), ('FTP_USER', ''), ('FTP_PASS', ''), ('UPDATE', 'NON'), ('NOM_COMPTE', ''), ('PRENOMS_COMPTE', ''), ('NOM_COMPAGNIE', ''), ('SIGLE_COMPAGNIE', ''), ('AUTRES_INFOS', ''), ('TYPE_LICENCE', '1'), ('STATUT_LICENCE', ''), ('DATE_FIN_LICENCE', '31-10-2020'), ('DEVISE', ''), ('LOGO_COMPAGNIE', ''), ('ADRESSE_COMPAGNIE', ''), ('COORD_COMPAGNIE', ''), ('CODE_CONFIRMATION', ''), ('ID_COMPTE', ''), ('PAYS', ''), ('DRAPEAU', '');";

    /**
     * PAYS has no key, so identical or repeated rows are accepted; several countries share one
     * INDICATIF value.
     */
    public static final String Create_Table_Pays = "CREATE TABLE PAYS (NOM varchar(255), INDICATIF varchar(255), DRAPEAU varchar(255));";
    /**
     * Apostrophes inside names are written as two single quotes, the SQL escape for a quote within
     * a string literal.
     */
    public static final String Insert_Pays = "INSERT INTO PAYS(NOM, INDICATIF, DRAPEAU) VALUES ('Aruba', '297', 'AW'),('Afghanistan', '93', 'AF'),('Angola', '244', 'AO'),('Anguilla', '1264', 'AI'),('Albanie', '355', 'AL'),('Andorre', '376', 'AD'),('Emirats Arabes Unis', '971', 'AE'),('Argentine', '54', 'AR'),('Arménie', '374', 'AM'),('Samoa orientales', '1684', 'AS'),('Antigua-et-Barbuda', '1268', 'AG'),('Australie', '61', 'AU'),('Autriche', '43', 'AT'),('Azerbaïdjan', '994', 'AZ'),('Burundi', '257', 'BI'),('Belgique', '32', 'BE'),('Bénin', '229', 'BJ'),('Burkina Faso', '226', 'BF'),('Bangladesh', '880', 'BD'),('Bulgarie', '359', 'BG'),('Bahreïn', '973', 'BH'),('Bahamas', '1242', 'BS'),('Bosnie-Herzégovine', '387', 'BA'),('Biélorussie', '375', 'BY'),('Bélize', '501', 'BZ'),('Bermudes', '1441', 'BM'),('Bolivie', '591', 'BO'),('Brésil', '55', 'BR'),('Barbade', '1246', 'BB'),('Bruneï', '673', 'BN'),('Bhoutan', '975', 'BT'),('Botswana', '267', 'BW'),('République Centrafricaine', '236', 'CF'),('Canada', '1', 'CA'),('Cocos / Keeling (Îles)', '672', 'CC'),('Suisse', '41', 'CH'),('Chili', '56', 'CL'),('Chine', '86', 'CN'),('Côte D''Ivoire', '225', 'CI'),('Cameroun', '237', 'CM'),('République Démocratique du Congo', '243', 'CD'),('Congo', '242', 'CG'),('Cook (Îles)', '682', 'CK'),('Colombie', '57', 'CO'),('Comores', '269', 'KM'),('Cap Vert', '238', 'CV'),('Costa Rica', '506', 'CR'),('Cuba', '53', 'CU'),('Christmas (Île)', '672', 'CX'),('Caïmans (Îles)', '1345', 'KY'),('Chypre', '357', 'CY'),('République Tchèque', '420', 'CZ'),('Allemagne', '49', 'DE'),('Djibouti', '253', 'DJ'),('Dominique', '1767', 'DM'),('Danemark', '45', 'DK'),('République Dominicaine', '1809', 'DO'),('Algérie', '213', 'DZ'),('Equateur', '593', 'EC'),('Egypte', '20', 'EG'),('Erythrée', '291', 'ER'),('Espagne', '34', 'ES'),('Estonie', '372', 'EE'),('Ethiopie', '251', 'ET'),('Finlande', '358', 'FI'),('Fiji', '679', 'FJ'),('France', '33', 'FR'),('Féroé (Îles)', '298', 'FO'),('Micronésie (Etats fédérés de)', '691', 'FM'),('France métropolitaine', '33', 'FX'),('Gabon', '241', 'GA'),('Royaume-Uni', '44', 'GB'),('Géorgie', '995', 'GE'),('Ghana', '233', 'GH'),('Gibraltar', '350', 'GI'),('Guinée', '224', 'GN'),('Guadeloupe', '590', 'GP'),('Gambie', '220', 'GM'),('Guinée-Bissau', '245', 'GW'),('Guinée Equatoriale', '240', 'GQ'),('Grèce', '30', 'GR'),('Grenade', '1473', 'GD'),('Groënland', '299', 'GL'),('Guatemala', '502', 'GT'),('Guyane française', '594', 'GF'),('Guam', '1671', 'GU'),('Guyana', '592', 'GY'),('Hong Kong', '852', 'HK'),('Territoire des Îles Heard et McDonald', '672', 'HM'),('Honduras', '504', 'HN'),('Croatie', '385', 'HR'),('Haïti', '509', 'HT'),('Hongrie', '36', 'HU'),('Indonésie', '62', 'ID'),('Inde', '91', 'IN'),('Irlande', '353', 'IE'),('Iran (République islamique d'') ', '98', 'IR'),('Irak', '964', 'IQ'),('Islande', '354', 'IS'),('Israël', '972', 'IL'),('Italie', '39', 'IT'),('Jamaïque', '1876', 'JM'),('Jordanie', '962', 'JO'),('Japon', '81', 'JP'),('Kazakstan', '7', 'KZ'),('Kenya', '254', 'KE'),('Kyrgyzstan', '996', 'KG'),('Cambodge', '855', 'KH'),('Kiribati', '686', 'KI'),('Koweït', '965', 'KW'),('Laos (République populaire démocratique du)', '856 \t', 'LA'),('Liban', '961', 'LB'),('Libéria', '231', 'LR'),('Libye (Jamahiriya Arabe Libyenne)', '218', 'LY'),('Sainte Lucie', '1758', 'LC'),('Liechtenstein', '423', 'LI'),('Sri Lanka', '94', 'LK'),('Lesotho', '266', 'LS'),('Lithuanie', '370', 'LT'),('Luxembourg', '352', 'LU'),('Lettonie', '371', 'LV'),('Macau', '853', 'MO'),('Maroc', '212', 'MA'),('Monaco', '377', 'MC'),('Moldavie', '373', 'MD'),('Madagascar', '261', 'MG'),('Maldives', '960', 'MV'),('Mexique', '52', 'MX'),('Marshall (Îles)', '692', 'MH'),('Macédoine (ancienne République yougoslave de)', '389', 'MK'),('Mali', '223', 'ML'),('Malte', '356', 'MT'),('Mongolie', '976', 'MN'),('Mariannes (Îles)', '1670', 'MP'),('Mozambique', '258', 'MZ'),('Mauritanie', '222', 'MR'),('Montserrat', '1664', 'MS'),('Martinique', '596', 'MQ'),('Maurice', '230', 'MU'),('Malawi', '265', 'MW'),('Malaysie', '60', 'MY'),('Mayotte', '269', 'YT'),('Namibie', '264', 'NA'),('Nouvelle-Calédonie', '687 \t', 'NC'),('Niger', '227', 'NE'),('Nigéria', '234', 'NG'),('Nicaragua', '505', 'NI'),('Pays-Bas', '31', 'NL'),('Norvège', '47', 'NO'),('Népal', '977', 'NP'),('Nauru', '674', 'NR'),('Nouvelle-Zélande', '64', 'NZ'),('Oman', '968', 'OM'),('Pakistan', '92', 'PK'),('Panama', '507', 'PA'),('Pérou', '51', 'PE'),('Philippines', '63', 'PH'),('Palau', '680', 'PW'),('Papouasie Nouvelle-Guinée', '675', 'PG'),('Pologne', '48', 'PL'),('Porto Rico', '1787', 'PR'),('Portugal', '351', 'PT'),('Paraguay', '595', 'PY'),('Polynésie française', '689', 'PF'),('Quatar', '974', 'QA'),('Réunion', '262', 'RE'),('Romania', '40', 'RO'),('Russie (Fédération de)', '7', 'RU'),('Rwanda', '250', 'RW'),('Arabie Séoudite', '966', 'SA'),('Soudan', '249', 'SD'),('Sénégal', '221', 'SN'),('Singapour', '65', 'SG'),('Géorgie du Sud et îles Sandwich du Sud', '995', 'GS'),('Ste Hélène', '290', 'SH'),('Salomon (Îles)', '677', 'SB'),('Sierra Léone', '232', 'SL'),('Salvador', '503', 'SV'),('San Marin', '378', 'SM'),('Somalie', '252', 'SO'),('St. Pierre et Miquelon', '508', 'PM'),('Sao Tomé et Principe', '239', 'ST'),('Surinam', '597', 'SR'),('Slovaquie', '421', 'SK'),('Slovénie', '386', 'SI'),('Suède', '46', 'SE'),('Swaziland', '268', 'SZ'),('Seychelles', '248', 'SC'),('Syrie (République arabe syrienne)', '963', 'SY'),('Tchad', '235', 'TD'),('Togo', '228', 'TG'),('Thaïlande', '66', 'TH'),('Tadjikistan', '992', 'TJ'),('Tokelau', '690', 'TK'),('Turkménistan', '993', 'TM'),('Timor-Oriental', '670', 'TP'),('Tonga', '676', 'TO'),('Trinidad et Tobago', '1868', 'TT'),('Tunisie', '216', 'TN'),('Turquie', '90', 'TR'),('Tuvalu', '688', 'TV'),('Taïwan', '886', 'TW'),('Tanzanie', '255', 'TZ'),('Ouganda', '256', 'UG'),('Ukraine', '380', 'UA'),('Uruguay', '598', 'UY'),('Etats-Unis d''Amérique', '1', 'US'),('Ouzbékistan', '998', 'UZ'),('Vatican', '39', 'VA'),('Saint Vincent et Grenadines', '1784', 'VC'),('Vénézuela', '58', 'VE'),('Vietnam', '84', 'VN'),('Vanuatu', '678', 'VU'),('Wallis et Futuna (Îles)', '681', 'WF'),('Samoa', '685', 'WS'),('Yemen', '967', 'YE'),('Yougoslavie', '381', 'YU'),('Afrique du Sud', '27', 'ZA'),('Zambie', '260', 'ZM'),('Zimbabwe', '263', 'ZW');";

    public Fonction_BD_Params(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // The database file name is fixed; the name argument is ignored
        super(context, "KOUMI_PARAM_BD.db", factory, version);
        // Kept so that onCreate, which the helper calls later without a Context, can still show a
        // toast.
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // The helper runs onCreate inside its own transaction the first time the file is opened.
        // Because the exception is caught here, statements that succeeded before a failure are
        // still committed and the version is recorded, so onCreate is not retried on the next
        // open.
        try {
            // Each CREATE must run before the INSERT for the same table; swapping the order makes
            // the insert fail on a missing table.
            sqLiteDatabase.execSQL(Create_Table_Parametres);
            sqLiteDatabase.execSQL(Insert_Parametres);
            sqLiteDatabase.execSQL(Create_Table_Pays);
            sqLiteDatabase.execSQL(Insert_Pays);
        } catch (Exception e){
            Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Dropping PARAMETRES and PAYS and rerunning onCreate resets every stored setting to its
        // seeded default and reloads the countries.
        if (newVersion > oldVersion) {
            // SQLite matches table names without regard to case, so this lowercase name drops the
            // PARAMETRES table.
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS parametres");
            sqLiteDatabase.execSQL("DROP TABLE IF EXISTS PAYS");
            // Runs inside the upgrade transaction, so the drops and the reseed are committed
            // together.
            onCreate(sqLiteDatabase);
        }
    }

    /**
     * The ctx parameter is not used. Any failure, such as the database not opening, is swallowed,
     * so callers cannot tell whether the write took place.
     */
    public void update_PARAM(String PARAM, String VALEUR, Context ctx) {
        try {
            SQLiteDatabase liteDatabase = this.getWritableDatabase();
            // Bound arguments keep quotes in the value from breaking the statement. String.valueOf
            // on a null String selects the Object overload and returns the text "null", so
            // update_PARAM("LOGIN", null, ctx) stores the four-character string "null" rather than
            // SQL NULL.
            liteDatabase.execSQL("UPDATE PARAMETRES SET VALEUR=? WHERE (PARAMETRE=?);",
                    new Object[]{String.valueOf(VALEUR), String.valueOf(PARAM)});
        } catch (Exception E) {}
    }

    /**
     * Runs the caller's SQL as given, with no bound arguments, and returns the open cursor; the
     * caller must close it. On failure it shows the exception message through the ctx parameter
     * and returns null, so callers must check before use.
     */
    public Cursor Get_Info(String SQL, Context ctx){
        Cursor c = null;
        try {
            SQLiteDatabase liteDatabase = this.getWritableDatabase();
            c = liteDatabase.rawQuery(SQL,null);
        } catch (Exception e) {
            Toast.makeText(ctx, e.getMessage(), Toast.LENGTH_SHORT).show();}

        return c;
    }

    /**
     * Returns three kinds of result: the stored text when the key exists, an empty string when no
     * row matches, and null when any exception occurs.
     */
    public String Get_Parametre(String Par_ID)
    {
        // Stays empty when the query matches no row, so an unknown key and a key seeded with ''
        // both come back as "".
        String VAL="";

        try {
            SQLiteDatabase liteDatabase = this.getWritableDatabase();
            Cursor c = liteDatabase.rawQuery("SELECT VALEUR FROM PARAMETRES WHERE PARAMETRE=?",
                    new String[]{String.valueOf(Par_ID)});

            // The primary key allows at most one match; if there were several, the loop would keep
            // the last row's value.
            while (c.moveToNext()) {
                // getString returns null for a SQL NULL column, and calling toString on it throws.
                // That exception is caught below, so a NULL VALEUR yields null instead of "". The
                // seeded rows and update_PARAM never write SQL NULL.
                VAL = c.getString(0).toString();
            }
            c.close();

        } catch (Exception e) {
            // A null result marks a failure, distinct from the "" for a missing key; callers that
            // compare the result with equals on it must check for null first.
            return null;
        }

            return VAL;
    }
}
