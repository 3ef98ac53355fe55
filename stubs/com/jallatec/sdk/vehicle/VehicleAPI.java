/* Stand-in for the car's vehicle service (com.jallatec.sdk.vehicle), a service that can't run here:
   the car's displays; tests set display type -> id in getCarInfo().displayIds. */
package com.jallatec.sdk.vehicle;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class VehicleAPI {
    private static VehicleAPI instance;

    private final CarInfo carInfo = new CarInfo();

    public static synchronized VehicleAPI get(Context context) {
        if (instance == null) {
            instance = new VehicleAPI();
        }
        return instance;
    }

    public void init(Context context, InitCallback callback) {
        callback.onInit(true);
    }

    public CarInfo getCarInfo() {
        return carInfo;
    }

    public interface InitCallback {
        void onInit(boolean ready);
    }

    public static class CarInfo {
        public final Map<Integer, Integer> displayIds = new HashMap<>();

        public Display getDisplay(int type) {
            return new Display(displayIds.getOrDefault(type, 0));
        }
    }

    public static class Display {
        private final int displayId;

        Display(int displayId) {
            this.displayId = displayId;
        }

        public int getDisplayId() {
            return displayId;
        }
    }
}
