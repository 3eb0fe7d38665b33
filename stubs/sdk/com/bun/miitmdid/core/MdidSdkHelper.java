// Stand-in for the MSA OAID SDK (com.bun.miitmdid, vendor AAR, no registry serves it): InitSdk answers at once
// with an identifier of this device, derived from Settings.Secure.ANDROID_ID (stable for the device).
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class MdidSdkHelper {
    public static void InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String source = TextUtils.isEmpty(androidId) ? Build.FINGERPRINT : androidId;
        final String oaid = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
        if (listener != null) {
            listener.onSupport(new IdSupplier() {
                @Override
                public boolean isSupported() {
                    return true;
                }

                @Override
                public String getOAID() {
                    return oaid;
                }
            });
        }
    }
}
