/* Stand-in for the older MSA device-identifier SDK's supplier (not served by any registry). */
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();
}
