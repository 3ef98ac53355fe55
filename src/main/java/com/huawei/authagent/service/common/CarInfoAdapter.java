/*
 * Keeps the current CarInfo and a show-running flag in a lazily created singleton, and turns the
 * car details into a JSON string for callers.
 */
package com.huawei.authagent.service.common;

import com.huawei.authagent.data.CarInfo;
import com.huawei.authagent.service.utils.LogUtils;

import org.json.JSONObject;

public class CarInfoAdapter {
    private static final String TAG = "CarInfoAdapter ";

    private static CarInfoAdapter sInstance;

    private CarInfo mCarInfo;

    private boolean mIsShowRunning;

    public synchronized static CarInfoAdapter getInstance() {
        if (sInstance == null) {
            sInstance = new CarInfoAdapter();
        }
        return sInstance;
    }

    /**
     * Never returns null: a missing CarInfo, including one cleared with setCarInfo(null), is
     * replaced by a new empty CarInfo that is kept for later calls.
     */
    public CarInfo getCarInfo() {
        if (mCarInfo == null) {
            mCarInfo = new CarInfo();
        }
        return mCarInfo;
    }

    public void setCarInfo(CarInfo carInfo) {
        mCarInfo = carInfo;
    }

    public boolean isShowRunning() {
        LogUtils.i(TAG, "is show running status:" + mIsShowRunning);
        return mIsShowRunning;
    }

    public void setIsShowRunning(boolean status) {
        mIsShowRunning = status;
    }

    /**
     * Goes through getCarInfo, so it works even before setCarInfo, and wraps whatever getCarDetail
     * returns in a JSONObject.
     */
    public String transCarInfoToStr() {
        return new JSONObject(getCarInfo().getCarDetail()).toString();
    }
}
