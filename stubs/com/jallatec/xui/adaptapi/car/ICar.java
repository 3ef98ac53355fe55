/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   the car. The service is local, so connect() answers at once. */
package com.jallatec.xui.adaptapi.car;

import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.car.sensor.ISensor;

public class ICar implements IConnectable {
    public IConnectWatcher connectWatcher;
    private final ISensor sensor = new ISensor();

    @Override
    public void registerConnectWatcher(IConnectWatcher watcher) {
        connectWatcher = watcher;
    }

    @Override
    public void unregisterConnectWatcher() {
        connectWatcher = null;
    }

    @Override
    public void connect() {
        if (connectWatcher != null) {
            connectWatcher.onConnected();
        }
    }

    public ISensor getSensorManager() {
        return sensor;
    }
}
