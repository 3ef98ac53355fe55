/* Stand-in for the car's adaptation service (com.jallatec.xui.adaptapi), a device that can't run here:
   call status. The service is local, so connect() answers at once; tests report calls through callListener. */
package com.jallatec.xui.adaptapi.oncall;

import android.content.Context;

import com.jallatec.xui.adaptapi.binder.IConnectable;

public class OnCall implements IConnectable {
    private static OnCall instance;

    public IConnectWatcher connectWatcher;
    public ICallListener callListener;

    public static synchronized OnCall create(Context context) {
        if (instance == null) {
            instance = new OnCall();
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

    public void registerCallListener(ICallListener listener) {
        callListener = listener;
    }

    public void unregisterCallListener(ICallListener listener) {
        if (callListener == listener) {
            callListener = null;
        }
    }

    public interface ICallListener {
        void onCallCreate(Call call);

        void onCallStatusChanged(int type, int status);
    }
}
