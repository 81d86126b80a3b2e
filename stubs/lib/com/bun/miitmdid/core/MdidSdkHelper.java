/*
 * Stand-in for the MSA device-identifier SDK (not served by any registry); both package generations
 * the code uses. It answers at once, exactly once, with a supplier that has no OAID.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isLogOn, com.bun.miitmdid.interfaces.IIdentifierListener listener) {
        listener.OnSupport(false, new com.bun.miitmdid.interfaces.IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }
        });
        return 0;
    }

    public static int InitSdk(Context context, boolean isLogOn, com.bun.supplier.IIdentifierListener listener) {
        listener.OnSupport(false, new com.bun.supplier.IdSupplier() {
            @Override
            public String getOAID() {
                return "";
            }
        });
        return 0;
    }
}
