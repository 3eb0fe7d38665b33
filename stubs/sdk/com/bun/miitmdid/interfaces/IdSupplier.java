// Stand-in for the MSA OAID SDK (com.bun.miitmdid, vendor AAR, no registry serves it): the identifier answer.
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
