// Stand-in for the MSA OAID SDK (com.bun.miitmdid, vendor AAR, no registry serves it): the callback interface.
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}
