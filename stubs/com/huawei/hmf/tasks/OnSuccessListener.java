// Stand-in for HMS Core (stubs/, not the SDK).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
