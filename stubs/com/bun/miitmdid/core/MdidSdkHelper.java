// Stand-in for the MSA OAID SDK (stubs/, not the SDK): answers on the main thread after InitSdk returns; not supported unless a run set an OAID.
package com.bun.miitmdid.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

public class MdidSdkHelper {
    /** The device's OAID, as a run gives it; null means the device doesn't support OAID. */
    public static String oaid;

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        final String id = oaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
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
            }
        });
        return 0;
    }
}
