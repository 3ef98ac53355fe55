/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): events from the phone and
 * the secure-file storage the SDK asks the head unit for; the phone can't run here. */
package com.huawei.hicarsdk;

import com.huawei.authagent.callback.AuthCallbackMethods;

public interface CarListener extends AuthCallbackMethods {
    void onDeviceChange(String deviceId, int state, int errCode);

    void onDeviceServiceChange(String serviceId, int status);

    void onDataReceive(String deviceId, int dataType, byte[] data);

    void onPinCode(String pinCode);

    long getSecureFileSize(String filePath);
}
