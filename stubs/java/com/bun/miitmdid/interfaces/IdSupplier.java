/*
 * Stand-in for the MSA device-id service's id holder (not part of this project): only getOAID,
 * which app.sdk2.OaidListener reads.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
