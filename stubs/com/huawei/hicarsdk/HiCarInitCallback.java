/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): the result of
 * HiCarAdapter.init; the head unit's projection service can't run here. */
package com.huawei.hicarsdk;

public interface HiCarInitCallback {
    void onInitSuccess(HiCarAdapter hiCarAdapter);

    void onInitFail(int errorCode);
}
