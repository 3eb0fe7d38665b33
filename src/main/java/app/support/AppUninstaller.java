/*
 * Opens the system uninstall screen for a package via an ACTION_DELETE intent on a package: URI;
 * any exception from starting it is printed and reported with a failure toast.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.util.ToastUtil;

public class AppUninstaller {


    /*卸载*/
    public static void uninstallApp(Context context, String packageName) {
        try{
            Uri packageURI = Uri.fromParts("package", packageName, null);
            Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
            context.startActivity(uninstallIntent);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.show("卸载失败请检查权限,或者手动卸载");
        }


    }


}
