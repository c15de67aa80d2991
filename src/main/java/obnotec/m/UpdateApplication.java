/*
 * Compares the installed app's versionCode with a version number given by the caller to tell
 * whether an update exists.
 */
package obnotec.m;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class UpdateApplication {

    /* returns true when the installed versionCode is lower than the given online version */

    public static boolean checkExistUpdate(Context context , int OnlineVersion)
    {
        boolean updateAvailable=false;
        PackageInfo pInfo=null;
        try {

            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package reports no update instead of throwing.
            return false;
        }
        // Installed 12 against online 12 gives false; 11 against 12 gives true.
        if(pInfo !=null && pInfo.versionCode < OnlineVersion){

            updateAvailable=true;
        }
        return updateAvailable;
    }
    public static void Update(Context context)
    {
    }
}
