// Stand-in launcher (not part of the app): starts the app as its users run it here. Robolectric is the Android
// host: the device is prepared (stubs.Appareil), the stub server started, MainActivity launched; the start-up
// requests are let finish, the main screen is printed and a PNG screenshot of it written; the server is stopped.
// Run by scripts/demarrer.sh (mvn -B test -Dtest=Demarrage).
package stubs;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lanlalio.apps.koumi.MainActivity;
import com.lanlalio.apps.koumi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import Fonctions.Fonction_BD_APP;
import Fonctions.Fonction_Constants;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Demarrage {

    @Test
    public void demarrer() throws Exception {
        String url = Appareil.preparer();
        Appareil.position(12.3714, -1.5197);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fonction_BD_APP bd = new Fonction_BD_APP(main, "", null, Fonction_Constants.BD_VERSION);
        Appareil.attendre(() -> compter(bd, "CATEGORIE") > 0, 20000);
        Appareil.attendre(() -> false, 1000); // the other start-up replies

        View ecran = main.getWindow().getDecorView();
        ecran.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        ecran.layout(0, 0, 480, 800);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        System.out.println("Serveur stub : " + url);
        System.out.println("Écran principal : " + toolbar.getTitle());
        ListView liste = main.findViewById(R.id.main_listView);
        System.out.println("  produits : " + liste.getAdapter().getCount());
        for (int i = 0; i < liste.getChildCount(); i++) {
            StringBuilder ligne = new StringBuilder("   -");
            textes(liste.getChildAt(i), ligne);
            System.out.println(ligne);
        }
        System.out.println("  boutons :" + ((Button) main.findViewById(R.id.main_btn_ajouter)).getText() + ", "
                + ((Button) main.findViewById(R.id.main_btn_synchroniser)).getText());
        for (String table : new String[]{"GROUPE_CATEGORIE", "CATEGORIE", "TYPE_PRODUIT", "ZONE_PRODUCTION"})
            System.out.println("  données de référence " + table + " : " + compter(bd, table) + " lignes");

        Bitmap image = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        ecran.draw(new Canvas(image));
        File png = new File(System.getProperty("java.io.tmpdir"), "koumi-ecran-principal.png");
        try (FileOutputStream out = new FileOutputStream(png)) { image.compress(Bitmap.CompressFormat.PNG, 100, out); }
        System.out.println("Capture d'écran : " + png.getAbsolutePath());
        Serveur.arreter();
    }

    private static int compter(Fonction_BD_APP bd, String table) {
        try (Cursor c = bd.getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    private static void textes(View v, StringBuilder ligne) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) ligne.append(' ').append(((TextView) v).getText());
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) textes(((android.view.ViewGroup) v).getChildAt(i), ligne);
    }
}
