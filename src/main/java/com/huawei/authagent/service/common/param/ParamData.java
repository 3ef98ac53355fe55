/*
 * Carries the SDK version and version time as plain settable strings and joins them on demand;
 * neither value is validated or defaulted.
 */
package com.huawei.authagent.service.common.param;

/**
 * Version values read from hicar_param.json.
 */
public class ParamData {
    private String mSdkVersion;

    private String mVersionTime;

    public String getSdkVersion() {
        return mSdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        mSdkVersion = sdkVersion;
    }

    public String getVersionTime() {
        return mVersionTime;
    }

    public void setVersionTime(String versionTime) {
        mVersionTime = versionTime;
    }

    /**
     * Returns sdkVersion and versionTime joined by "_", e.g. "11.2.0.310_20220324".
     */
    public String getVersionInfo() {
        // String concatenation renders an unset field as "null", so with neither set this returns
        // "null_null".
        return mSdkVersion + "_" + mVersionTime;
    }
}
