/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): the head unit's hardware
 * description sent to the phone, which can't run here. */
package com.huawei.hicarsdk;

public class HardwareInfo {
    private final String mCarModel;
    private final String mBtChip;
    private final String mWifiChip;

    public HardwareInfo(String carModel, String btChip, String wifiChip) {
        mCarModel = carModel;
        mBtChip = btChip;
        mWifiChip = wifiChip;
    }

    @Override
    public String toString() {
        return "HardwareInfo{carModel=" + mCarModel + ", btChip=" + mBtChip + ", wifiChip=" + mWifiChip + "}";
    }
}
