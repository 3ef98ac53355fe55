/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   key interception. The service is local, so connect() answers at once; tests press keys through keyCallback. */
package com.jallatec.xui.adaptapi.input;

import android.content.Context;

import com.jallatec.xui.adaptapi.binder.IConnectable;

public class Input implements IConnectable {
    private static Input instance;

    public IConnectWatcher connectWatcher;
    public IKeyCallback keyCallback;
    public int[] interceptedKeys;

    public static synchronized Input create(Context context) {
        if (instance == null) {
            instance = new Input();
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

    public int[] requestKeysInterception(int[] keys, IKeyCallback callback) {
        keyCallback = callback;
        interceptedKeys = keys;
        return new int[keys.length];
    }

    public void abandonKeysInterception(IKeyCallback callback) {
        if (keyCallback == callback) {
            keyCallback = null;
            interceptedKeys = null;
        }
    }
}
