package com.huawei.authagent.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The car's own identity. The detail map is never null: it is empty until setCarDetail runs, so
 * an unfilled CarInfo serializes to "{}".
 */
public class CarInfo {
    private String mDeviceId;

    private Map<String, String> mCarDetail = new HashMap<>();

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public Map<String, String> getCarDetail() {
        return mCarDetail;
    }

    /**
     * Keeps a copy of the given map; null clears the detail.
     */
    public void setCarDetail(Map<String, String> carDetail) {
        mCarDetail = (carDetail == null) ? new HashMap<>() : new HashMap<>(carDetail);
    }
}
