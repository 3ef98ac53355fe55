package com.huawei.authagent.data;

/**
 * One trusted phone as remembered by the car. saveTime is the epoch time in milliseconds of the
 * last record; connected is runtime state only and is not persisted.
 */
public class DeviceInfo {
    private String mDeviceId;

    private String mDeviceName;

    private String mDeviceMac;

    private long mSaveTime;

    private String mSummary;

    private boolean mIsConnected;

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public void setDeviceName(String deviceName) {
        mDeviceName = deviceName;
    }

    public String getDeviceMac() {
        return mDeviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        mDeviceMac = deviceMac;
    }

    public long getSaveTime() {
        return mSaveTime;
    }

    public void setSaveTime(long saveTime) {
        mSaveTime = saveTime;
    }

    public String getSummary() {
        return mSummary;
    }

    public void setSummary(String summary) {
        mSummary = summary;
    }

    public boolean isConnected() {
        return mIsConnected;
    }

    public void setConnected(boolean isConnected) {
        mIsConnected = isConnected;
    }
}
