/* Stand-in for the DMSDP SDK (com.huawei.dmsdpsdk.camera): the head unit's Android cameras, keyed
 * by camera id, as offered to the projection service, which can't run here. */
package com.huawei.dmsdpsdk.camera;

import java.util.Map;

public class CameraCustomDefine {
    private Map<Integer, CameraExtInfo> mAndroidCamInfos;

    public void setAndroidCamInfos(Map<Integer, CameraExtInfo> androidCamInfos) {
        mAndroidCamInfos = androidCamInfos;
    }

    @Override
    public String toString() {
        return "CameraCustomDefine{androidCamInfos=" + mAndroidCamInfos + "}";
    }
}
