/* Stand-in for the MSA device-identifier SDK's listener (not served by any registry). */
package com.bun.miitmdid.interfaces;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
