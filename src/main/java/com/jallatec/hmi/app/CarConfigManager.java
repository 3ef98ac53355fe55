/*
 * Holds the process-wide HiCar car configuration loaded from JSON through HiCarConfigUtils, plus
 * three transport-support flags read from a separate basic-config map. init must run first: until
 * then the flags and the CarConfig are null, and updateCarConfig(Surface, int, int) does nothing.
 * Later callers push the projection surface and video size into the same CarConfig object, and one
 * registered listener is told whether a surface is now present.
 */
package com.jallatec.hmi.app;

import android.content.Context;
import android.util.Log;
import android.view.Surface;

import com.jallatec.hmi.utils.HiCarConfigUtils;
import com.huawei.hicarsdk.CarConfig;

import java.util.Map;

public class CarConfigManager {
    private static final String TAG = "HiCarApp: CarConfigManager";

    public volatile static CarConfigManager carConfigManager;
    private CarConfig mCarConfig;
    public Boolean WIRELESS_SUPPORTED;
    public Boolean WIRED_SUPPORTED;
    public Boolean BLE_SUPPORTED;
    private Map<String, Boolean> mBasicConfig;
    private CarConfigUpdateListener carUpdateListener;

    private CarConfigManager() {

    }

    /**
     * Double-checked lazy singleton; the volatile field lets the unsynchronized outer null check
     * see a fully built instance.
     */
    public static CarConfigManager getInstance() {
        if (carConfigManager == null) {
            synchronized (CarConfigManager.class) {
                if (carConfigManager == null) {
                    carConfigManager = new CarConfigManager();
                }
            }
        }
        return carConfigManager;
    }

    public void init(Context context) {
        initCarConfig(context);
    }


    void initCarConfig(Context context) {
        mBasicConfig = HiCarConfigUtils.getInstance().getBasicConfigFromJsonFile(context);
        mCarConfig = HiCarConfigUtils.getInstance().getCarConfigFromJsonFile(context);
        // Keys are looked up exactly as written; a missing key leaves its flag null, and unboxing
        // a null flag throws NullPointerException.
        WIRED_SUPPORTED = mBasicConfig.get("WiredSupported");
        WIRELESS_SUPPORTED = mBasicConfig.get("WirelessSupported");
        BLE_SUPPORTED = mBasicConfig.get("BleSupported");
        Log.d(TAG, "final get carConfig==>" + mCarConfig);
    }

    public void updateCarConfig(Surface surface, int width, int height) {
        if (mCarConfig != null) {
            mCarConfig.updateSurface(surface);
            mCarConfig.updateVideoWidth(width);
            mCarConfig.updateVideoHeight(height);
            if (carUpdateListener != null) {
                // Reports only presence, so passing a null surface tells the listener false.
                carUpdateListener.updateSurface(surface != null);
            }
        }
    }

    public CarConfig getCarConfig() {
        return mCarConfig;
    }

    public void updateCarConfig(Context context) {
        // Replaces the held CarConfig with a fresh one from the file; values set on the old object
        // through the surface overload are not applied to it here.
        mCarConfig = HiCarConfigUtils.getInstance().getCarConfigFromJsonFile(context);
    }

    /**
     * Only one listener is kept; registering another replaces the first.
     */
    public void registerCarConfigUpdateListener(CarConfigUpdateListener carUpdateListener) {
        this.carUpdateListener = carUpdateListener;
    }

    /**
     * Clears the listener whatever argument is passed.
     */
    public void unRegisterCarConfigUpdateListener(CarConfigUpdateListener carUpdateListener) {
        this.carUpdateListener = null;
    }

    public interface CarConfigUpdateListener {
        void updateSurface(boolean hasSurface);
    }
}
