/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   gives the one car object of the process. */
package com.jallatec.xui.adaptapi.car;

import android.content.Context;

public class Car {
    private static ICar instance;

    public static synchronized ICar create(Context context) {
        if (instance == null) {
            instance = new ICar();
        }
        return instance;
    }
}
