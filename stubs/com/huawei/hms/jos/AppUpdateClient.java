// Stand-in for HMS Core (stubs/, not the SDK). The update check finds only the update that a run or a
// test offers; the update dialog is a plain one.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {
    /** The update the store offers; null when there is none. */
    public static ApkUpgradeInfo offered;

    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        Intent intent = new Intent();
        if (offered != null) {
            intent.putExtra("updatesdk_update_info", offered);
        }
        callBack.onUpdateInfo(intent);
    }

    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean isForceUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("Update")
                .setMessage("Version " + info.getVersion_() + " is available.")
                .setPositiveButton("Update", null)
                .setCancelable(!isForceUpdate);
        if (!isForceUpdate) {
            builder.setNegativeButton("Later", null);
        }
        builder.show();
    }
}
