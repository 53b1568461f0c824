// Stand-in for the HMF tasks API's OnSuccessListener (library not served by any registry).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<T> {
    void onSuccess(T result);
}
