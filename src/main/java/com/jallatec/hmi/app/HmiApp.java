/*
 * Application subclass that runs start-up work once per process: it records itself as a static
 * instance, loads car configuration, then starts and binds HiCarService. The binder callbacks
 * cache the in-process HiCarService and relay connect and disconnect to at most one
 * HiCarServiceConnection registered by other components. Display metrics and start-up time are
 * only logged.
 */
package com.jallatec.hmi.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.jallatec.hmi.BuildConfig;
import com.jallatec.hmi.listener.HiCarServiceConnection;
import com.jallatec.hmi.service.HiCarService;

public class HmiApp extends Application implements ServiceConnection {
    private final String TAG = "HiCarApp: " + this.getClass().getSimpleName();
    private static HmiApp instance;
    private HiCarService hiCarService;
    private HiCarServiceConnection hiCarServiceConnection;

    /**
     * Returns null until onCreate has run.
     */
    public static HmiApp getInstance(){
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "HmiApp onCreate ==version"+ BuildConfig.VERSION_NAME);
        long time = System.currentTimeMillis();
        instance = this;
        // Configuration loads before the service is started, so it is already populated when the
        // service first runs.
        CarConfigManager.getInstance().init(this);
        startHiCarService();
        WindowManager wm = (WindowManager)getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        Log.d(TAG, "onCreate: DPI ==>"+metrics.densityDpi);
        Log.d(TAG, "onCreate: W ==>"+metrics.widthPixels);
        Log.d(TAG, "onCreate: H ==>"+metrics.heightPixels);

        Log.d(TAG,"init app time: "+(System.currentTimeMillis() - time));
    }

    private void startHiCarService(){
        Log.i(TAG, "startHiCarService");
        Intent intent = new Intent(this, HiCarService.class);
        // Starting as well as binding keeps the service alive after an unbind, while the binding
        // supplies the binder used to reach it.
        startService(intent);
        this.bindService(intent,this, BIND_AUTO_CREATE);
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        Log.d(TAG, "onServiceConnected: ");
        // The cast holds only because HiCarService runs in this process and returns its
        // LocalBinder.
        HiCarService.LocalBinder localBinder = (HiCarService.LocalBinder) service;
        hiCarService = localBinder.getService();
        // A connection registered after this callback has fired is not called back and must use
        // getHiCarService instead.
        if(hiCarServiceConnection != null){
            hiCarServiceConnection.onServiceConnected(localBinder.getService());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clears the cache so getHiCarService returns null until the system reconnects.
        hiCarService = null;
        if (hiCarServiceConnection != null) {
            hiCarServiceConnection.onServiceDisconnect();
        }
    }

    @Override
    public void onBindingDied(ComponentName name) {
        // Only the cache is cleared here; the registered connection is not told.
        hiCarService = null;
    }

    @Override
    public void onNullBinding(ComponentName name) {

    }

    public HiCarService getHiCarService(){
        return hiCarService;
    }

    /**
     * Holds one connection; a later call replaces the earlier one.
     */
    public void bindServiceConnection(HiCarServiceConnection hiCarServiceConnection){
        this.hiCarServiceConnection = hiCarServiceConnection;
    }

    public void unBindServiceConnection(){
        this.hiCarServiceConnection = null;

    }
    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the binding made in startHiCarService.
        unbindService(this);
    }
}
