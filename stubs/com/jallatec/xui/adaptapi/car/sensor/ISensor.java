/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   the car's sensors; tests set current values in events and report changes through listeners (type -> listener). */
package com.jallatec.xui.adaptapi.car.sensor;

import com.jallatec.xui.adaptapi.FunctionStatus;

import java.util.HashMap;
import java.util.Map;

public class ISensor {
    public final Map<Integer, ISensorListener> listeners = new HashMap<>();
    public final Map<Integer, Integer> events = new HashMap<>();

    public boolean registerListener(ISensorListener listener, int sensorType, int rate) {
        listeners.put(sensorType, listener);
        return true;
    }

    public void unregisterListener(ISensorListener listener) {
        listeners.values().removeIf(l -> l == listener);
    }

    public int getSensorEvent(int sensorType) {
        return events.getOrDefault(sensorType, 0);
    }

    public interface ISensorListener {
        void onSensorEventChanged(int sensorType, int value);

        void onSensorValueChanged(int sensorType, float value);

        void onSensorSupportChanged(int sensorType, FunctionStatus status);
    }
}
