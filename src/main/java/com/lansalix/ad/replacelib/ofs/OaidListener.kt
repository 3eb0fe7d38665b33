package com.lansalix.ad.replacelib.ofs

import com.bun.miitmdid.interfaces.IIdentifierListener
import com.bun.miitmdid.interfaces.IdSupplier

/**
 * Receives the OAID from the MSA SDK and keeps it in SdkFlags.oaid.
 */
object OaidListener : IIdentifierListener {
    override fun onSupport(supplier: IdSupplier?) {
        if (supplier == null) return
        SdkFlags.oaid.isSupported = supplier.isSupported
        // A null OAID is stored as empty, which OaidInitTask treats as not ready.
        SdkFlags.oaid.value = supplier.oaid ?: ""
        AppUtils.log("oaid support = ${supplier.isSupported}")
    }
}
