// Stand-in for the MSA OAID SDK (stubs/, not the SDK): answers at once; not supported unless a run set an OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    /** The device's OAID, as a run gives it; null means the device doesn't support OAID. */
    public static String oaid;

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final String id = oaid;
        listener.OnSupport(id != null, new IdSupplier() {
            @Override
            public boolean isSupported() {
                return id != null;
            }

            @Override
            public String getOAID() {
                return id;
            }
        });
        return 0;
    }
}
