/*
 * Requests the runtime permissions the app uses and creates its storage folders under
 * /mnt/sdcard/Koumi/. The constructor makes the root folder at once. ALL_PERMISSION asks for the
 * whole set in one dialog, while each single-permission method asks for one permission under its
 * own request code. As this class is not an activity, the hosting activity must forward its own
 * permission callback to onRequestPermissionsResult. Only the write-storage result leads to any
 * action: it creates the .Params, Fichiers and .Temp subfolders.
 */
package Fonctions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import java.io.File;
import java.util.Arrays;

public class Fonction_Permissions {


    Context ctx;
    Activity act;

    /**
     * Request codes tie a result back to its request; onRequestPermissionsResult switches on codes
     * 1 to 6.
     */
    private static final int MY_PERMISSIONS_REQUEST_READ_SMS= 1;
    private static final int MY_PERMISSIONS_REQUEST_RECEIVE_SMS = 2;
    private static final int MY_PERMISSIONS_REQUEST_SEND_SMS = 3;
    private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL = 4;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL = 5;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 6;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_CAMERA = 7;
    private static final int CAPTURE_CAMERA=8;
    private static final int MY_PERMISSIONS_REQUEST_GALERIE=9;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_GALERIE=10;
    private static final int MY_PERMISSIONS_REQUEST_READ_GALERIE=11;
    private static final int MY_PERMISSIONS_REQUEST_INTERNET=12;


    /**
     * A failed mkdir returns false, which is ignored here; the toast appears only when an
     * exception is thrown, for example a SecurityException.
     */
    public Fonction_Permissions(Context context, Activity activity) {
        ctx=context;
        act=activity;
        try {
            File myDir = new File("/mnt/sdcard/Koumi/");
            if (!myDir.exists())
                myDir.mkdir();
        }
        catch (Exception e){Toast.makeText(ctx,"Création du dossier de l'application impossible",Toast.LENGTH_SHORT).show();}
    }

    /**
     * ACCESS_NETWORK_STATE is requested but left out of the check, so its state alone never brings
     * up the dialog.
     */
    public void ALL_PERMISSION(){

        // The request is made only when at least one of the seven checked permissions is missing.
        // The result comes back under the write-storage code, whose case creates the folders.
        if (!(ActivityCompat.checkSelfPermission(ctx, Manifest.permission.INTERNET)==PackageManager.PERMISSION_GRANTED&& ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA)== PackageManager.PERMISSION_GRANTED
                &&ActivityCompat.checkSelfPermission(ctx, Manifest.permission.RECEIVE_SMS)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.SEND_SMS)== PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_SMS)== PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)) {
        // All eight permissions are requested together, including any already granted; the result
        // handler finds write storage by name, so reordering this array is harmless.
        ActivityCompat.requestPermissions(act,
                new String[]{Manifest.permission.CAMERA,Manifest.permission.INTERNET,Manifest.permission.READ_SMS,Manifest.permission.RECEIVE_SMS,
                        Manifest.permission.SEND_SMS,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_NETWORK_STATE},
                MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);}
    }
    /**
     * An already granted permission returns without asking; both branches make the same request,
     * so whether a rationale is due changes nothing and no explanation is shown first.
     */
    public void READ_SMS_PERMISSION() {
        if (ActivityCompat.checkSelfPermission(ctx,  Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.READ_SMS)) {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.READ_SMS},
                        MY_PERMISSIONS_REQUEST_READ_SMS);
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.READ_SMS},
                        MY_PERMISSIONS_REQUEST_READ_SMS);
            }
        }
    }

    /**
     * Same pattern as READ_SMS_PERMISSION, with request code 2.
     */
    public void RECEIVE_SMS_PERMISSION() {
        if (ActivityCompat.checkSelfPermission(ctx,  Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.RECEIVE_SMS)) {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_RECEIVE_SMS);
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.RECEIVE_SMS},
                        MY_PERMISSIONS_REQUEST_RECEIVE_SMS);
            }
        }
    }

    /**
     * Uses request code 3; the result needs no action in the handler.
     */
    public void SEND_SMS_PERMISSION() {
        if (ActivityCompat.checkSelfPermission(ctx,Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            // Asked for again after an earlier refusal, when a rationale is due.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.SEND_SMS)) {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.SEND_SMS},
                        MY_PERMISSIONS_REQUEST_SEND_SMS);
            }
        }
    }

    /**
     * Its result arrives under code 4 and leads to no folder creation, even when granted.
     */
    public void READ_EXTERNAL_STORAGE_PERMISSION() {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL);
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_EXTERNAL);
            }
        }
    }

    /**
     * Shares code 5 with ALL_PERMISSION, so a grant here also creates the folders in the result
     * handler.
     */
    public void WRITE_EXTERNAL_STORAGE_PERMISSION() {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            } else {
                ActivityCompat.requestPermissions(act,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL);
            }
        }
    }
    /**
     * Result arrives under code 6.
     */
    public void CAMERA_PERMISSION() {
        if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(act, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(act, new String[]{Manifest.permission.CAMERA},
                        MY_PERMISSIONS_REQUEST_CAMERA);
            }
        }
    }
    /**
     * The activity must pass on the arrays it received unchanged; an interrupted request delivers
     * empty arrays, which the length checks guard against.
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The SMS, read-storage and camera cases only read the first result; nothing follows
            // from it.
            case MY_PERMISSIONS_REQUEST_READ_SMS: {
                if (grantResults.length > 0) {
                    int Write_STORAGE_permission = grantResults[0];
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_RECEIVE_SMS: {
                if (grantResults.length > 0) {
                    int Write_STORAGE_permission = grantResults[0];
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_SEND_SMS: {
                if (grantResults.length > 0) {
                    int Write_STORAGE_permission = grantResults[0];
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_READ_EXTERNAL: {
                if (grantResults.length > 0) {
                    int Write_STORAGE_permission = grantResults[0];
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL: {
                // The write-storage grant is read where it stands in the request (first alone,
                // seventh in ALL_PERMISSION's).
                int Ind_Write = Arrays.asList(permissions).indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // For example, when ALL_PERMISSION's request is fully granted, Ind_Write is 6 and
                // grantResults has 8 entries, so the folders are created; a refusal, an absent
                // entry or empty arrays create nothing.
                if (Ind_Write >= 0 && grantResults.length > Ind_Write && grantResults[Ind_Write] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File myDir = new File("/mnt/sdcard/Koumi/");
                        File myDir2 = new File("/mnt/sdcard/Koumi/.Params/");
                        File myDir3 = new File("/mnt/sdcard/Koumi/Fichiers/");
                        File myDir4 = new File("/mnt/sdcard/Koumi/.Temp/");
                        // The root comes first because mkdir makes only one level, and the three
                        // subfolders below need it to exist.
                        if (!myDir.exists()){myDir.mkdir();}

                        if (!myDir2.exists()){myDir2.mkdir();}
                        if (!myDir3.exists()){myDir3.mkdir();}
                        if (!myDir4.exists()){myDir4.mkdir();}
                    }
                    catch (Exception e){Toast.makeText(ctx,"Création du dossier de l'application impossible",Toast.LENGTH_SHORT).show();}
                }
                break;
            }
            // Receives the result of CAMERA_PERMISSION.
            case MY_PERMISSIONS_REQUEST_CAMERA:{
                if (grantResults.length > 0) {
                    int Write_STORAGE_permission = grantResults[0];
                }
                break;
            }
            // Codes of other requests forwarded by the activity end here without effect.
            default:
                break;
        }
    }
}
