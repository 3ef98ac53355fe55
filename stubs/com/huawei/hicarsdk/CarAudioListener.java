/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): audio questions from the
 * head unit's projection service, which can't run here. */
package com.huawei.hicarsdk;

import com.huawei.dmsdpsdk.CustomizedAudioAttributes;

import java.util.Map;

public abstract class CarAudioListener {
    public abstract void onBinderDied();

    public abstract CustomizedAudioAttributes getCustomizedAudioAttributes(
            int[] streamTypes, int[] contentTypes, int length, Map<String, String> extra);
}
