/*
 * Stand-in for the MSA device-id service's listener (not part of this project): the one callback
 * app.sdk2.OaidListener implements.
 */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
