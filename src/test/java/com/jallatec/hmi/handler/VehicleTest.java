/*
 * Runs HiCarService against test versions of the car adaptation API (Car, Device, OnCall). Each
 * test looks up the listener the service registered in an exposed map or field and calls it
 * directly. It then checks what goes to the SDK: drive mode from speed, disconnect or re-init from
 * system-mode states, and key events from call status.
 */
package com.jallatec.hmi.handler;

import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.xui.adaptapi.car.Car;
import com.jallatec.xui.adaptapi.car.sensor.ISensor;
import com.jallatec.xui.adaptapi.device.Device;
import com.jallatec.xui.adaptapi.device.ext.ISystemMode;
import com.jallatec.xui.adaptapi.oncall.OnCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Speed, system mode and car calls through the car's adaptation service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class VehicleTest {
    /**
     * Ids used as keys into the registered-listener maps and passed back to the callbacks. SPEED
     * and PARTIAL have the same value but are looked up in different maps.
     */
    private static final int SPEED = 1048832, GEAR = 2097664, INFOTAINMENT = 1052672, PARTIAL = 1048832;

    private final HiCarService service = service();

    /**
     * Builds the expected car-data line for message 506 with the given drivingMode string.
     */
    private static String driveMode(String mode) {
        return "sendCarData(506, {\"drivingMode\":\"" + mode + "\"})";
    }

    private List<String> speed(float kmh) {
        ISensor sensors = Car.create(service).getSensorManager();
        // Calls the listener the service registered under SPEED and returns the SDK lines the call
        // produced.
        return sdkAfter(() -> sensors.listeners.get(SPEED).onSensorValueChanged(SPEED, kmh));
    }

    @Test
    public void speedSetsTheDriveMode() {
        // 30 km/h reports drivingMode "0", and 0 km/h reports "1".
        assertEquals(List.of(driveMode("0")), speed(30f));
        assertEquals(List.of(driveMode("1")), speed(0f));
        ISensor sensors = Car.create(service).getSensorManager();
        // A gear event with this value sends nothing.
        assertEquals(List.of(), sdkAfter(() -> sensors.listeners.get(GEAR).onSensorEventChanged(GEAR, 2097712)));
        service.isCsdDisplayShow = false;
        // With isCsdDisplayShow false, 30 km/h reports "1", yet mIsDriving is still set true.
        assertEquals(List.of(driveMode("1")), speed(30f));
        assertTrue(service.mIsDriving);
    }

    private List<String> systemMode(int type, int state) {
        ISystemMode systemMode = Device.create(service).getSystemMode();
        return sdkAfter(() -> systemMode.listeners.get(type).onSystemModeStateChanged(type, state));
    }

    @Test
    public void screenOffAndOnDeactivateAndActivateTheHeadUnit() {
        new PairedPhone(service, false);
        connect(service);
        // The first state sends nothing. 1052673 disconnects the connected phone, and PARTIAL's
        // 1048834 does the same.
        assertEquals(List.of(), systemMode(INFOTAINMENT, 1052675));
        assertEquals(List.of("disconnectDevice(" + PHONE_ID + ")"), systemMode(INFOTAINMENT, 1052673));
        assertEquals(List.of("disconnectDevice(" + PHONE_ID + ")"), systemMode(PARTIAL, 1048834));
        service.deInitHiCarSDK();
        // After deInit, 1052674 re-initialises the SDK. 1052673 then sends nothing, because no
        // phone is connected.
        assertTrue(systemMode(INFOTAINMENT, 1052674).get(0).startsWith("init("));
        assertEquals(List.of(), systemMode(INFOTAINMENT, 1052673));
        service.deInitHiCarSDK();
        assertTrue(systemMode(PARTIAL, 1048833).get(0).startsWith("init("));
    }

    @Test
    public void carCallSendsEndCall() {
        OnCall.ICallListener calls = OnCall.create(service).callListener;
        // Call status 1 sends a press and a release of key 6. Statuses 0 and 15 send nothing.
        assertEquals(List.of("sendKeyEvent(6, 0)", "sendKeyEvent(6, 1)"), sdkAfter(() -> calls.onCallStatusChanged(1, 1)));
        assertEquals(List.of(), sdkAfter(() -> calls.onCallStatusChanged(1, 0)));
        assertEquals(List.of(), sdkAfter(() -> calls.onCallStatusChanged(1, 15)));
    }
}
