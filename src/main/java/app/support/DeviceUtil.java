/*
 * Static helpers that read device identity from android.os.Build and TelephonyManager. The
 * identifier readers return null when the telephony service is missing or the call throws, for
 * example SecurityException without phone-state permission.
 */
package app.support;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceUtil {
    public static String getBrand() {
        return Build.BRAND;
    }


    /**
     * Only NullPointerException is caught here, so any other exception from getDeviceId reaches
     * the caller.
     */
    @Deprecated
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (mTelephonyMgr == null) {
                return null;
            }else{
                return mTelephonyMgr.getDeviceId();
            }
        }catch (NullPointerException e){
            return null;
        }
    }



    @SuppressLint("HardwareIds")

    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // From API 26 the IMEI-specific call is used. Older releases use getDeviceId, which
            // returns whatever identifier the radio reports.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                if (tm == null) {
                    imei = null;

                } else {
                    imei = tm.getImei();

                }

            } else {

                if (tm == null) {
                    imei = null;

                } else {
                    imei = tm.getDeviceId();

                }
            }
        }catch(Exception ex){

        }

        return imei;

    }

    /**
     * The IMEI of the second SIM slot (slot index 1), null when it can't be read.
     */
    @SuppressLint("HardwareIds")
    public static String getSecondImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // Slot-indexed reads exist only from API 23, so on older releases this always
                // returns null.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = tm.getImei(1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imei = tm.getDeviceId(1);
                }
            }
        } catch (Exception ex) {

        }
        return imei;
    }

    public static String getModel() {
        return Build.MODEL;
    }
}
