package Fonctions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanlalio.apps.koumi.Produit_Insertion;
import com.lanlalio.apps.koumi.Produit_Modification;
import com.lanlalio.apps.koumi.R;

import java.io.File;

import jp.wasabeef.richeditor.RichEditor;

/**
 * Helpers shared by the product forms: the account logo chooser and the rich-text comment editors.
 * The activities build it in their field initialisers, before onCreate, so the constructor only
 * keeps its arguments.
 */
public class Fonctions_2
{
    Context ctx;
    Activity act;

    public Fonctions_2(Context context, Activity activity)
    {
        ctx = context;
        act = activity;
    }

    // Utilitaire Image
    /**
     * Chooser of the account logo. Its results come back to the activity's onActivityResult:
     * request 1 is the camera thumbnail (the "data" extra, so no EXTRA_OUTPUT) and request 2 a
     * gallery pick, which the activity writes to .Temp/logo.jpeg.
     */
    public void SelectImage(final ImageView image)
    {
        File Repertoire  = new File("/mnt/sdcard/Koumi/"); if (!Repertoire.exists()) { Repertoire.mkdir(); }       // Créer le répertoire de l'application
        File Repertoire2 = new File("/mnt/sdcard/Koumi/.Temp/"); if (!Repertoire2.exists()) { Repertoire2.mkdir(); } // Créer le répertoire des photos temporaires

        final CharSequence[] options = { "Caméra", "Galerie", "Supprimer l'image", "Annuler" };
        AlertDialog.Builder builder = new AlertDialog.Builder(act);
        builder.setTitle("Choisir une image");
        builder.setItems(options, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int item)
            {
                if (options[item].equals("Caméra"))
                {
                    // Démarrer l'application de caméra
                    try { act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 1); }
                    catch (Exception e) { Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show(); }
                }
                else if (options[item].equals("Galerie"))
                {
                    try { act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2); }
                    catch (Exception e) { Toast.makeText(act, e.getMessage(), Toast.LENGTH_LONG).show(); }
                }
                else if (options[item].equals("Supprimer l'image"))
                {
                    try
                    {
                        File file = new File("/mnt/sdcard/Koumi/.Temp/logo.jpeg"); if (file.exists()) { file.delete(); }
                        image.setImageResource(R.drawable.image2); image.setTag("");
                    }
                    catch (Exception e) { Toast.makeText(act, e.getMessage(), Toast.LENGTH_SHORT).show(); }
                }
                else if (options[item].equals("Annuler")) { dialog.dismiss(); }
            }
        });
        builder.show();
    }
    // Utilitaire Image

    // Commentaire en RichEditor ---------------------------------------------------------------------
    /**
     * Comment editor of a new product. Produit_Insertion.WYSIWYG_HTML always holds the editor's
     * html: emptied here, then updated at every change.
     */
    public static class RichTextBox
    {
        RichEditor mEditor;

        public RichTextBox() { }

        public void LoadParams(View include)
        {
            mEditor = (RichEditor) include.findViewById(R.id.rich_editor);
            Produit_Insertion.WYSIWYG_HTML = "";
            mEditor.setPlaceholder("Commentaire...");
            mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener()
            {
                @Override
                public void onTextChange(String text) { Produit_Insertion.WYSIWYG_HTML = (text == null) ? "" : text; }
            });
        }
    }

    /**
     * Comment editor of a product being modified: it shows the stored comment (null shows as
     * empty) and keeps Produit_Modification.WYSIWYG_HTML equal to its html.
     */
    public static class RichTextBox_Modification
    {
        RichEditor mEditor;

        public RichTextBox_Modification() { }

        public void LoadParams(View include, String html)
        {
            if (html == null) { html = ""; }
            mEditor = (RichEditor) include.findViewById(R.id.rich_editor);
            mEditor.setPlaceholder("Commentaire...");
            mEditor.setHtml(html);
            Produit_Modification.WYSIWYG_HTML = html;
            mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener()
            {
                @Override
                public void onTextChange(String text) { Produit_Modification.WYSIWYG_HTML = (text == null) ? "" : text; }
            });
        }
    }
    // Commentaire en RichEditor ---------------------------------------------------------------------
}
