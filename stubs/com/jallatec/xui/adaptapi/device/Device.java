/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   the head unit itself. The service is local, so connect() answers at once. */
package com.jallatec.xui.adaptapi.device;

import android.content.Context;

import com.jallatec.xui.adaptapi.binder.IConnectable;
import com.jallatec.xui.adaptapi.device.ext.IBtExtension;
import com.jallatec.xui.adaptapi.device.ext.ISystemMode;

public class Device implements IConnectable {
    private static Device instance;

    public IConnectWatcher connectWatcher;
    private final ISystemMode systemMode = new ISystemMode();
    private final IBtExtension btExtension = new IBtExtension();

    public static synchronized Device create(Context context) {
        if (instance == null) {
            instance = new Device();
        }
        return instance;
    }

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

    public ISystemMode getSystemMode() {
        return systemMode;
    }

    public IBtExtension getBtExtension() {
        return btExtension;
    }
}
