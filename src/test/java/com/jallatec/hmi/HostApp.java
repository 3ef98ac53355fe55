package com.jallatec.hmi;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.service.HiCarService;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * The host's part of the start, which Android does for the app and Robolectric does not: the
 * install-time Bluetooth permissions are granted, the car's Bluetooth adapter has an address and
 * is on, and binding HiCarService creates it and hands its binder to the connection.
 */
public class HostApp extends HmiApp {
    public static final String CAR_MAC = "00:1A:7D:DA:71:13";

    @Override
    public void onCreate() {
        shadowOf(this).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        ShadowBluetoothAdapter adapter = shadowOf(BluetoothAdapter.getDefaultAdapter());
        adapter.setAddress(CAR_MAC);
        adapter.setEnabled(true);
        super.onCreate();
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        HiCarService service = Robolectric.buildService(HiCarService.class, intent).create().get();
        connection.onServiceConnected(new ComponentName(this, HiCarService.class), service.onBind(intent));
        return true;
    }
}
