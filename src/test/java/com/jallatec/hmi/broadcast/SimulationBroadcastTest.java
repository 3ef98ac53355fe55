/*
 * Drives HiCarService with the head unit's simulation broadcasts and with
 * VIRTUAL_ACTIVITY_VIEW_STATE codes, sent as plain intents. Each test checks the SDK calls that
 * the HeadUnit helpers record as strings such as "sendCarData(501, ...)". The service's state
 * (connected or not, paired phone, voice state, night mode) is built up step by step. The order of
 * the steps is what the tests rely on: the same broadcast sends nothing before connect(service)
 * and a command after it.
 */
package com.jallatec.hmi.broadcast;

import static com.jallatec.hmi.HeadUnit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.UiModeManager;
import android.content.Intent;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.service.HiCarService;
import com.jallatec.hmi.view.HiCarMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The head unit's simulation broadcasts and the VIRTUAL_ACTIVITY_VIEW_STATE codes for the service. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class SimulationBroadcastTest {
    /**
     * Set once per test instance, so each test starts from its own call to service().
     */
    private final HiCarService service = service();

    /** Broadcasts {@code action} with extras (name, value ...) and checks the first command sent (null: none). */
    private static List<String> expect(String command, String action, Object... extras) {
        // Extras come as name/value pairs: a Boolean value goes in as a boolean extra and any
        // other value is cast to int. For example, ("keyCode", 85, "keyAction", 0) gives two int
        // extras.
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Boolean) {
                intent.putExtra((String) extras[i], (boolean) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (int) extras[i + 1]);
            }
        }
        List<String> sent = sdkAfter(() -> broadcast(intent));
        // A null command requires that nothing was sent. Otherwise only the first recorded line
        // must start with the prefix, and later lines may follow: "init(" is matched even though
        // startReconnect comes after it.
        assertTrue(action + " sent " + sent, command == null ? sent.isEmpty() : !sent.isEmpty() && sent.get(0).startsWith(command));
        return sent;
    }

    /**
     * Night mode is set through UiModeManager because the day/night broadcasts report whatever
     * mode that manager holds.
     */
    private void night(boolean night) {
        service.getSystemService(UiModeManager.class)
                .setNightMode(night ? UiModeManager.MODE_NIGHT_YES : UiModeManager.MODE_NIGHT_NO);
    }

    @Test
    public void eachSimulationBroadcastReachesItsEffect() {
        new PairedPhone(service, true);
        // Before connect, only the launcher-visible broadcast sends anything, a reconnect to the
        // paired phone's MAC. The other four send nothing, but the drive state is still stored in
        // mIsDriving.
        expect("startReconnect(" + PHONE_MAC + ")", "LAUNCHER_VIEW_FULLY_VISIBLE");
        expect(null, "ACTION_WHEEL_KEY_EVENT", "keyCode", 85, "keyAction", 0);
        expect(null, "ACTION_DAY_AND_NIGHT_MODE");
        expect(null, "ACTION_NAVIGATION_STATE", "isNativeNavWorking", true);
        expect(null, "ACTION_DRIVE_MODE", "isDriving", true);
        assertTrue(service.mIsDriving);

        // Once connected, the same broadcasts produce commands.
        connect(service);
        expect("sendKeyEvent(85, 0)", "ACTION_WHEEL_KEY_EVENT", "keyCode", 85, "keyAction", 0);
        // keyAction 2 is not forwarded, while keyAction 0 gives sendKeyEvent(85, 0).
        expect(null, "ACTION_WHEEL_KEY_EVENT", "keyCode", 85, "keyAction", 2);
        night(true);
        expect("sendCarData(501, {\"dayNightMode\":\"night\"})", "ACTION_DAY_AND_NIGHT_MODE");
        night(false);
        // A configuration change also reports the day/night mode, here "day" after night(false).
        expect("sendCarData(501, {\"dayNightMode\":\"day\"})", Intent.ACTION_CONFIGURATION_CHANGED);
        expect("sendCarData(503, {\"navFocus\":\"NATIVE\"})", "ACTION_NAVIGATION_STATE", "isNativeNavWorking", true);
        // Native navigation turning off sends nothing; only true sends navFocus NATIVE.
        expect(null, "ACTION_NAVIGATION_STATE", "isNativeNavWorking", false);
        // isDriving true is reported as drivingMode "0" and false as "1".
        expect("sendCarData(506, {\"drivingMode\":\"0\"})", "ACTION_DRIVE_MODE", "isDriving", true);
        expect("sendCarData(506, {\"drivingMode\":\"1\"})", "ACTION_DRIVE_MODE", "isDriving", false);
        // While connected, the launcher becoming visible sends no reconnect.
        expect(null, "LAUNCHER_VIEW_FULLY_VISIBLE");
        expect("disconnectDevice(" + PHONE_ID + ")", "ACTION_HEAD_UNIT_DEACTIVATE");
        // After deInitHiCarSDK the launcher broadcast still sends nothing. Activating the head
        // unit sends init first and ends with a reconnect to the paired phone.
        service.deInitHiCarSDK();
        expect(null, "LAUNCHER_VIEW_FULLY_VISIBLE");
        List<String> sent = expect("init(", "ACTION_HEAD_UNIT_ACTIVATE");
        assertEquals("startReconnect(" + PHONE_MAC + ")", sent.get(sent.size() - 1));
    }

    private void wakeUpKey(int keyAction) {
        broadcast(new Intent("ACTION_WAKE_UP_KEY_EVENT").putExtra("keyAction", keyAction));
    }

    /** Waits until the wake-up key's 1.2 s timer has run what was scheduled before now. */
    private void awaitWakeUpTimer() throws Exception {
        // Reflection reaches the service's private simulation receiver and then its private
        // long-press Timer.
        Field receiver = HiCarService.class.getDeclaredField("mSimulationReceiver");
        Field timer = SimulationBroadcastReceiver.class.getDeclaredField("mWakeUpLongPressTimer");
        receiver.setAccessible(true);
        timer.setAccessible(true);
        // java.util.Timer runs its tasks one at a time in time order. So a task scheduled 1300 ms
        // from now runs only after anything the receiver scheduled 1.2 s from an earlier moment.
        CountDownLatch ran = new CountDownLatch(1);
        ((Timer) timer.get(receiver.get(service))).schedule(new TimerTask() {
            @Override
            public void run() {
                ran.countDown();
            }
        }, 1300);
        // Bounded wait, so a timer that never fires fails the test instead of hanging it.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void wakeUpKeyShortPressStopsAndLongPressStartsRecognition() throws Exception {
        connect(service);
        // voiceState 1 marks the assistant as awake; clear() drops the setup calls so the counts
        // below start at zero.
        phoneSends(service, 505, "{\"voiceState\":1}");
        clear();
        wakeUpKey(0);
        wakeUpKey(1);
        awaitWakeUpTimer();
        // A press (0) and release (1) while awake give exactly one stopVoiceRecognize, once the
        // timer has run.
        assertEquals(1, sdk().size());
        assertTrue(sdk().get(0).contains("\"intent\":\"stopVoiceRecognize\""));

        phoneSends(service, 505, "{\"voiceState\":0}");
        clear();
        wakeUpKey(0);
        // While not awake, the press alone sends startVoiceRecognize without waiting for the
        // release; await polls until something is recorded.
        await(() -> !sdk().isEmpty());
        assertTrue(sdk().get(0).contains("\"intent\":\"startVoiceRecognize\""));
        phoneSends(service, 505, "{\"voiceState\":1}");
        wakeUpKey(1);
        // The later release sends nothing more, so only the start command stays recorded.
        assertEquals(1, sdk().size());
    }

    private static void viewState(int state) {
        // Sends the view-state broadcast with a single int extra "state".
        broadcast(new Intent(LocalVirtualActivityStateReceiver.SIMULATION_BROADCAST_VIRTUAL_ACTIVITY_VIEW_STATE)
                .putExtra("state", state));
    }

    @Test
    public void viewStateCodesForTheServiceCallIt() {
        new PairedPhone(service, true);
        // Before connect, code 16 reconnects to the paired phone's MAC.
        assertEquals(List.of("startReconnect(" + PHONE_MAC + ")"), sdkAfter(() -> viewState(16)));
        viewState(10);
        // Code 10 sends no SDK call; it starts HiCarMainActivity.
        assertEquals(HiCarMainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
        connect(service);
        // When connected, 12 pauses and 13 starts projection, while 16 and 14 send nothing.
        assertEquals(List.of("pauseProjection()"), sdkAfter(() -> viewState(12)));
        assertEquals(List.of("startProjection()"), sdkAfter(() -> viewState(13)));
        assertEquals(List.of(), sdkAfter(() -> viewState(16)));
        assertEquals(List.of(), sdkAfter(() -> viewState(14)));
    }
}
