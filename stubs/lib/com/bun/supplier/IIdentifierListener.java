/* Stand-in for the older MSA device-identifier SDK's listener (not served by any registry). */
package com.bun.supplier;

public interface IIdentifierListener {
    void OnSupport(boolean isSupport, IdSupplier supplier);
}
