// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hms.jos;

import android.util.Log;

public class JosAppsClient {
    public void init() {
        Log.i("JosApps", "init");
    }
}
