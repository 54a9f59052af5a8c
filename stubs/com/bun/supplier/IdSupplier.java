// Stand-in for the MSA OAID SDK (stubs/, not the SDK): answers on the main thread after InitSdk returns; not supported unless a run set an OAID.
package com.bun.supplier;

public interface IdSupplier {
    boolean isSupported();

    String getOAID();
}
