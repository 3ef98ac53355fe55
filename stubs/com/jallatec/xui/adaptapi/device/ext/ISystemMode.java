/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   system mode changes; tests report them through listeners (mode type -> listener). */
package com.jallatec.xui.adaptapi.device.ext;

import java.util.HashMap;
import java.util.Map;

public class ISystemMode {
    public final Map<Integer, ISystemModeListener> listeners = new HashMap<>();

    public void registerListener(int type, ISystemModeListener listener) {
        listeners.put(type, listener);
    }

    public void unregisterListener(ISystemModeListener listener) {
        listeners.values().removeIf(l -> l == listener);
    }

    public interface ISystemModeListener {
        void onSystemModeStateChanged(int type, int state);
    }
}
