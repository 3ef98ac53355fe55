/*
 * Turns vehicle sensor readings into a driving or not-driving flag and pushes it to the
 * HiCarService passed to init. init gets the car adapter and its sensor manager. When the car
 * object is connectable, listener registration waits for onConnected and is undone on
 * onDisConnected; otherwise it happens at once. After registering, the current gear is read once
 * and uploaded, so the service gets a state without waiting for an event. Build flavor 1 derives
 * the flag from speed values and other flavors from gear events, while acc state events only
 * produce log lines.
 */
package com.jallatec.hmi.handler.sensor;

import android.content.Context;
import android.util.Log;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.ext.IHandler;
import com.jallatec.hmi.model.GearModel;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.FunctionStatus;
import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.car.Car;
import com.jallatec.xui.adaptapi.car.ICar;
import com.jallatec.xui.adaptapi.car.sensor.ISensor;

public class SensorHandler implements IHandler {

    private final String TAG = "HiCarApp: " + getClass().getSimpleName();

    private Context context;

    private ICar mICar;

    private ISensor mSensor;

    /**
     * The same listener object is passed for both sensor registrations and to unregisterListener,
     * so each callback below must check sensorType itself.
     */
    private ISensor.ISensorListener mCarSensorListener = new ISensor.ISensorListener() {
        @Override
        public void onSensorEventChanged(int sensorType, int value) {
            // acc state event
            if (sensorType == 2097408) {
                // Two values count as off and -1 as unknown; every other value is logged as on.
                if (value == 2097410 || value == 2097411) {
                    Log.d(TAG, "Car acc state change:off");
                } else if (value == -1) {
                    Log.d(TAG, "Car acc state change:unknow");
                } else {
                    Log.d(TAG, "Car acc state change:on");
                }
            }
            // gear event
            if (BuildConfig.flavorType != 1 &&
                sensorType == 2097664) {
                // Reached only outside flavor 1, so each build has one sensor feeding the flag;
                // the raw gear value goes to GearModel, which decides whether it counts as
                // driving.
                Log.d(TAG, "Car gear change:" + "unknow");
                Log.d(TAG, "Car gear value:" + value);
                uploadGearMode(value);
            }
        }

        @Override
        public void onSensorValueChanged(int sensorType, float value) {
            // speed value
            if (BuildConfig.flavorType == 1 && sensorType == 1048832) {
                // The float argument selects the speed overload of uploadGearMode, so in flavor 1
                // driving means speed strictly above zero.
                uploadGearMode(value);
            }
        }

        @Override
        public void onSensorSupportChanged(int sensorType, FunctionStatus functionStatus) {
        }
    };

    /**
     * Ties listener registration to the adapter connection: listeners are added on each connect
     * and removed on disconnect.
     */
    private IConnectable.IConnectWatcher mConnectWatcher = new IConnectable.IConnectWatcher() {

        @Override
        public void onConnected() {

            Log.d(TAG, "++++++++++++ onConnected +++++++++++");
            registerCarSensorListener();
        }

        @Override
        public void onDisConnected() {
            Log.d(TAG, "------------ onConnected -----------");
            unregisterCarSensorListener();
        }

    };

    private GearModel gearModel;


    @Override
    public void init(Context context) {
        this.context = context;
        // If this returns null, mICar and mSensor stay null, so registration does nothing and
        // getCurrentGearValue returns 0.
        mICar = Car.create(context);
        if (mICar != null) {

            Log.e(TAG, "mICar!=null");
            mSensor = mICar.getSensorManager();

            if (mICar instanceof IConnectable) {
                Log.e(TAG, "mICar instanceof IConnectable");
                IConnectable connect = (IConnectable) mICar;
                // Registering the watcher before connect() lets onConnected, rather than init,
                // trigger listener registration.
                connect.registerConnectWatcher(mConnectWatcher);
                connect.connect();
            } else {
                Log.e(TAG, "mICar not instanceof IConnectable");
                registerCarSensorListener();
            }
        } else {
            Log.e(TAG, "adapterAPI mICar=Car.create fail !!!!!!!!");
        }

    }

    private void registerCarSensorListener() {
        if (mICar != null) {
            if (mSensor != null) {
                Log.d(TAG, "register Car Sensor Listener...");
                // Each boolean result only controls a success log; a failed registration is not
                // retried and does not stop the gear upload below.
                boolean speedResult = mSensor.registerListener(mCarSensorListener, 1048832, 3);
                if (speedResult) {
                    Log.e(TAG, "register Car Speed Sensor Listener success");
                }
                boolean gearResult = mSensor.registerListener(mCarSensorListener, 2097664, 3);
                if (gearResult) {
                    Log.e(TAG, "register Car Gear Sensor Listener success");
                }
            }
            // Runs even when mSensor is null, which uploads gear 0, and always goes through the
            // gear overload regardless of flavor.
            uploadGearMode(getCurrentGearValue());
        }
    }

    private void unregisterCarSensorListener() {
        if (mSensor != null) {
            Log.d(TAG, "unregister Car Sensor Listener...");
            mSensor.unregisterListener(mCarSensorListener);
        }
    }

    /**
     * Returns 0 when there is no sensor manager; GearModel treats 0 as driving, because only one
     * gear value counts as not driving.
     */
    public int getCurrentGearValue() {
        int gearState = 0;
        if (mSensor != null) {
            gearState = mSensor.getSensorEvent(2097664);
            Log.d(TAG, "gearState = " + gearState);
        }
        return gearState;
    }

    /**
     * Precondition: init must have run with a HiCarService context, otherwise the cast fails. Each
     * call replaces gearModel, so it holds only the latest reading.
     */
    public void uploadGearMode(int gear) {
        gearModel = new GearModel(gear);
        ((HiCarService) context).sendDriveMode(gearModel.isDriving());
    }

    /**
     * Example: a speed of 0.0 sends false and 12.5 sends true.
     */
    public void uploadGearMode(float speed) {
        gearModel = new GearModel(speed);
        ((HiCarService) context).sendDriveMode(gearModel.isDriving());
    }
}
