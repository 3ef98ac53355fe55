/* Stand-in for the DMSDP SDK (com.huawei.dmsdpsdk.camera): extra description of one head-unit
 * camera for the projection service, which can't run here. */
package com.huawei.dmsdpsdk.camera;

public class CameraExtInfo {
    private String mDesc;
    private CameraLocation mLocation;

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public void setLocation(CameraLocation location) {
        mLocation = location;
    }

    @Override
    public String toString() {
        return "CameraExtInfo{desc=" + mDesc + ", location=" + mLocation + "}";
    }
}
