package com.jallatec.hmi;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothA2dpSink;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadsetClient;
import android.bluetooth.BluetoothPbapClient;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;

import com.huawei.authagent.data.DeviceInfo;
import com.huawei.authagent.service.common.DeviceStorageAdapter;
import com.huawei.hicarsdk.HiCarAdapter;
import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.service.HiCarService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

/** The phone's and the host's part for the car-side tests, and what reached the phone. */
public final class HeadUnit {
    public static final String PHONE_ID = "phone-1";
    public static final String PHONE_MAC = "AA:BB:CC:DD:EE:01";

    /** The running service, its SDK initialised. */
    public static HiCarService service() {
        idle();
        return HmiApp.getInstance().getHiCarService();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void connect(HiCarService service) {
        service.mHiCarListener.onDeviceChange(PHONE_ID, 101, 0);
        idle();
    }

    public static void phoneSends(HiCarService service, int type, String json) {
        service.mHiCarListener.onDataReceive(PHONE_ID, type, json.getBytes());
    }

    /**
     * Delivers a broadcast as Android does: a receiver registered by the service gets the service
     * as its context (Robolectric would hand it the service's ContextImpl).
     */
    public static void broadcast(Intent intent) {
        HiCarService service = HmiApp.getInstance().getHiCarService();
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(intent.getAction())) {
                w.broadcastReceiver.onReceive(w.context == service.getBaseContext() ? service : w.context, intent);
            }
        }
        idle();
    }

    /** Makes the phone trusted: the SDK's trust list is the auth agent's recorded devices. */
    public static void trust(String id, String name, String mac) {
        DeviceInfo info = new DeviceInfo();
        info.setDeviceId(id);
        info.setDeviceName(name);
        info.setDeviceMac(mac);
        info.setSaveTime(System.currentTimeMillis());
        info.setSummary("summary");
        DeviceStorageAdapter.getInstance().recordDevice(info);
    }

    public static BluetoothDevice device(String mac) {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
    }

    /** Commands that reached the phone since the last {@link #clear()} (the SDK's getters left out). */
    public static List<String> sdk() {
        return ShadowLog.getLogsForTag(HiCarAdapter.TAG).stream().map(l -> l.msg)
                .filter(m -> !m.startsWith("get")).collect(Collectors.toList());
    }

    public static void clear() {
        ShadowLog.clear();
    }

    /** What reached the phone while {@code action} ran. */
    public static List<String> sdkAfter(Runnable action) {
        clear();
        action.run();
        idle();
        return sdk();
    }

    /** Bounded wait for work on a real thread (java.util.Timer). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !condition.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
        }
    }

    /** A paired phone, trusted by HiCar, with A2DP, HFP and PBAP proxies from the host. */
    public static final class PairedPhone {
        public final BluetoothDevice device = device(PHONE_MAC);
        public final BluetoothA2dpSink a2dp = mock(BluetoothA2dpSink.class);
        public final BluetoothHeadsetClient hfp = mock(BluetoothHeadsetClient.class);
        public final BluetoothPbapClient pbap = mock(BluetoothPbapClient.class);

        /** @param linked whether the phone is connected on A2DP and HFP now */
        public PairedPhone(HiCarService service, boolean linked) {
            trust(PHONE_ID, "Mate", PHONE_MAC);
            List<BluetoothDevice> connected = linked ? List.of(device) : List.of();
            when(a2dp.getConnectedDevices()).thenReturn(connected);
            when(hfp.getConnectedDevices()).thenReturn(connected);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Set.of(device));
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP_SINK, a2dp);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.HEADSET_CLIENT, hfp);
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.PBAP_CLIENT, pbap);
            service.bluetoothDelegate.init();
            idle();
        }
    }
}
