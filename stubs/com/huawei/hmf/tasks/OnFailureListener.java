// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
