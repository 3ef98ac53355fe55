/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   a service client that must connect before use. */
package com.jallatec.xui.adaptapi.binder;

public interface IConnectable {

    void registerConnectWatcher(IConnectWatcher watcher);

    void unregisterConnectWatcher();

    void connect();

    interface IConnectWatcher {
        void onConnected();

        void onDisConnected();
    }
}
