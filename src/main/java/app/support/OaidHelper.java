package app.support;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

/**
 * Asks the MSA SDK for the device's OAID and hands it to the listener; "" when the device does
 * not support it.
 */
public class OaidHelper {

    public interface OaidListener {
        void onIdsValid(String oaid);
    }

    private final OaidListener listener;

    public OaidHelper(OaidListener listener) {
        this.listener = listener;
    }

    /**
     * The OAID arrives through onSupport, not as a return value. The listener gets "" when the
     * supplier is null or the device reports no support.
     */
    public void requestOaid(Context context) {
        MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
            @Override
            public void onSupport(IdSupplier supplier) {
                String oaid = "";
                if (supplier != null && supplier.isSupported()) {
                    oaid = supplier.getOAID();
                }
                listener.onIdsValid(oaid);
            }
        });
    }
}
