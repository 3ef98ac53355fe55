/* Stand-in for the HiCar phone-projection SDK (com.huawei.hicarsdk): one phone the head unit has
 * paired with before; the phone itself can't run here. */
package com.huawei.hicarsdk;

public class TrustPhoneInfo {
    private final String mPhoneId;
    private final String mPhoneName;
    private final String mPhoneBrMac;

    public TrustPhoneInfo(String phoneId, String phoneName, String phoneBrMac) {
        mPhoneId = phoneId;
        mPhoneName = phoneName;
        mPhoneBrMac = phoneBrMac;
    }

    public String getPhoneId() {
        return mPhoneId;
    }

    public String getPhoneName() {
        return mPhoneName;
    }

    public String getPhoneBrMac() {
        return mPhoneBrMac;
    }
}
