/* Stand-in for the MSA device-identifier SDK's supplier (not served by any registry). */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
