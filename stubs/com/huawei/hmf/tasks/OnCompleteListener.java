/* Stand-in for the Huawei HMS push SDK (not served): there are no Huawei Mobile Services here, so nothing registers and no token is reported. */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
