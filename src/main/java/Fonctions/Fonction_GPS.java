/*
 * Reads the current longitude and latitude through a GPSTracker and saves them as the LG and LT
 * stored parameters. It does this once on construction and again on each GET_POSITION call.
 */
package Fonctions;

import android.app.Activity;
import android.content.Context;

public class Fonction_GPS
{
    Activity act;
    Context ctx;
    GPSTracker gpsTracker ;
    Fonction_BD_Params fonction_bd_params;

    public Fonction_GPS(Context context, Activity activity)
    {
        fonction_bd_params = new Fonction_BD_Params(context,"",null,Fonction_Constants.BD_VERSION);
        ctx=context;
        act=activity;
        GET_POSITION();
    }

    public void GET_POSITION()
    {
        // A new tracker is built on every call before the values are saved.
        gpsTracker=new GPSTracker(ctx);
        setLocationAddress();
    }

    private void setLocationAddress()
    {
       fonction_bd_params.update_PARAM("LG", String.valueOf(gpsTracker.getLongitude()), ctx);
       fonction_bd_params.update_PARAM("LT", String.valueOf(gpsTracker.getLatitude()),ctx);
    }


}
