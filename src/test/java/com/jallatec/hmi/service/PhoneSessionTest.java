/*
 * Plays a phone session through HiCarService.mHiCarListener under Robolectric and checks the
 * launcher screen, sticky state broadcasts, SDK calls read through HeadUnit.sdk(), and reconnect
 * gating. setUp opens HiCarMainActivity, runs the main looper and takes the service from HmiApp.
 * Most tests then call connect(), which trusts the phone and feeds device event 101, before they
 * feed service, data or broadcast events. Many assertions match exact strings from sdk(), such as
 * startProjection() or sendCarData(code, payload), so they depend on that log format. Timed checks
 * advance the main looper by 30 seconds to get past a reconnect block.
 */
package com.jallatec.hmi.service;

import static com.jallatec.hmi.HeadUnit.broadcast;
import static com.jallatec.hmi.HeadUnit.idle;
import static com.jallatec.hmi.HeadUnit.sdk;
import static com.jallatec.hmi.HeadUnit.trust;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.jallatec.hmi.HostApp;
import com.jallatec.hmi.R;
import com.jallatec.hmi.Start;
import com.jallatec.hmi.app.CarConfigManager;
import com.jallatec.hmi.app.HmiApp;
import com.jallatec.hmi.view.HiCarMainActivity;
import com.jallatec.sdk.navi.NaviAPI;
import com.jallatec.sdk.navi.model.service.RspNaviStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.time.Duration;
import java.util.List;

/** A phone connects, projects, sends data, disconnects or fails, played through the SDK listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApp.class)
public class PhoneSessionTest {
    /**
     * ID, NAME and MAC describe the one trusted phone. NAME must appear on the connecting screen,
     * and MAC is the address the reconnect check looks for.
     */
    private static final String ID = "phone-1", NAME = "Mate 40", MAC = "11:22:33:44:55:66";
    private ActivityController<HiCarMainActivity> launcher;
    private HiCarMainActivity activity;
    private HiCarService service;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume; idle() then runs queued
        // main-looper work before the service is read from HmiApp.
        launcher = Robolectric.buildActivity(HiCarMainActivity.class).setup();
        idle();
        activity = launcher.get();
        service = HmiApp.getInstance().getHiCarService();
    }

    private void connect() {
        // The phone is trusted before event 101 is fed. idle() runs queued main-looper work, so
        // the started activity and broadcasts exist when tests check them.
        trust(ID, NAME, MAC);
        service.mHiCarListener.onDeviceChange(ID, 101, 0);
        idle();
    }

    /**
     * With a null receiver, registerReceiver only returns the current sticky intent for the
     * action, or null if none was sent. This reads the last state broadcast without registering
     * anything.
     */
    private static Intent sticky(String action) {
        return RuntimeEnvironment.getApplication().registerReceiver(null, new IntentFilter(action));
    }

    private String screen() throws IllegalAccessException {
        // Start.describe gives several lines; only the first one, for example screen:
        // mWirelessPinCodeLayout, names the visible layout.
        return Start.describe(activity).split("\n")[0];
    }

    /** Tries a wireless reconnect of the trusted phone; true when it reached the SDK. */
    private boolean reconnects() {
        // Clearing the log first means the check sees only what this attempt recorded.
        ShadowLog.clear();
        service.realStartReconnect(MAC, MAC);
        return sdk().contains("startReconnect(" + MAC + ")");
    }

    @Test
    public void connectOpensConnectingScreenNamingPhoneAndBroadcastsConnected() {
        connect();
        // Robolectric does not start activities by itself, so the connecting screen is built from
        // the intent the launcher recorded.
        Intent next = shadowOf(activity).getNextStartedActivity();
        HiCarMainActivity shown = Robolectric.buildActivity(HiCarMainActivity.class, next).setup().get();
        idle();
        TextView info = shown.findViewById(R.id.connecting_info);
        // The connecting text must end with NAME followed by an ellipsis.
        assertEquals("正在连接 " + NAME + "...", info.getText().toString());
        // The connected extra carries the event code 101; 0 is just the default used when the
        // extra is missing.
        assertEquals(101, sticky("jallatec.intent.action.hicarstate").getIntExtra("connected", 0));
    }

    @Test
    public void displayPlayingSendsDayNightDriveModeAndBrandIcon() {
        connect();
        // Service code 207 with an empty device id should make the service send car data codes
        // 501, 506 and 502.
        service.mHiCarListener.onDeviceServiceChange("", 207);
        List<String> log = sdk();
        // 501 must carry day mode and 506 a drivingMode of 0 or 1. 502 is logged as a byte count
        // that must be non-zero.
        assertTrue(log.toString(), log.contains("sendCarData(501, {\"dayNightMode\":\"day\"})"));
        assertTrue(log.toString(), log.stream().anyMatch(
                m -> m.matches("sendCarData\\(506, \\{\"drivingMode\":\"[01]\"}\\)")));
        assertTrue(log.toString(), log.stream().anyMatch(m -> m.matches("sendCarData\\(502, <[1-9]\\d* bytes>\\)")));
    }

    @Test
    public void serviceStartWithSurfaceStartsProjection() {
        connect();
        // A 1920x720 surface is given before service code 204, so projection can start as soon as
        // the code arrives.
        CarConfigManager.getInstance().updateCarConfig(new Surface(new SurfaceTexture(0)), 1920, 720);
        service.mHiCarListener.onDeviceServiceChange("", 204);
        idle();
        assertTrue(sdk().contains("startProjection()"));
    }

    @Test
    public void surfaceArrivingAfterServiceStartStartsProjection() {
        connect();
        service.mHiCarListener.onDeviceServiceChange("", 204);
        // With no surface, code 204 starts nothing. The later updateCarConfig alone must record
        // startProjection, and no idle() runs in between.
        assertFalse(sdk().contains("startProjection()"));
        CarConfigManager.getInstance().updateCarConfig(new Surface(new SurfaceTexture(0)), 1920, 720);
        assertTrue(sdk().contains("startProjection()"));
    }

    @Test
    public void phonePauseSendsTaskToBack() {
        connect();
        service.mHiCarListener.onDeviceServiceChange("", 202);
        // Code 202 both pauses projection and moves the launcher task to the back.
        assertTrue(sdk().contains("pauseProjection()"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void surfaceDestroyedPausesProjectionAndClearsSurface() {
        connect();
        CarConfigManager.getInstance().updateCarConfig(new Surface(new SurfaceTexture(0)), 1920, 720);
        SurfaceView view = activity.findViewById(R.id.sv_hisight_projection);
        // Robolectric's fake holder lets each registered callback receive surfaceDestroyed, as on
        // a real teardown.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceDestroyed(holder);
        }
        assertTrue(sdk().contains("pauseProjection()"));
        // After teardown the car config must hold no surface.
        assertNull(CarConfigManager.getInstance().getCarConfig().getSurface());
    }

    @Test
    public void disconnectClosesScreenAndBlocksReconnectFor30s() {
        connect();
        // Code 102 for the same id finishes the launcher and sets the sticky state to 102.
        service.mHiCarListener.onDeviceChange(ID, 102, 0);
        assertTrue(activity.isFinishing());
        assertEquals(102, sticky("jallatec.intent.action.hicarstate").getIntExtra("connected", 0));
        // A reconnect attempt straight away is refused; after 30 seconds of main-looper time the
        // same attempt reaches the SDK.
        assertFalse(reconnects());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(reconnects());
    }

    @Test
    public void launcherBackAfterSessionShowsTheSdksNewPin() throws Exception {
        connect();
        // The launcher is paused and stopped as if another screen covered it, then the connecting
        // screen is built from the intent it started.
        launcher.pause().stop();
        HiCarMainActivity shown = Robolectric.buildActivity(HiCarMainActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        service.mHiCarListener.onDeviceChange(ID, 102, 0);
        assertTrue(shown.isFinishing());
        // The PIN shown before the session is kept, so the check can prove that the restarted
        // launcher shows a different one taken from the service.
        String before = Start.pin(activity);
        launcher.restart().resume();
        idle();
        assertEquals("screen: mWirelessPinCodeLayout", screen());
        assertFalse(before.equals(service.getPinCode()));
        assertEquals(service.getPinCode(), Start.pin(activity));
    }

    @Test
    public void playFailShowsConnectFailedScreenAndDisconnects() throws Exception {
        connect();
        // Service code 208 shows the connect-failed layout and disconnects the device by its id.
        service.mHiCarListener.onDeviceServiceChange("", 208);
        assertEquals("screen: mConnectFailedLayout", screen());
        assertTrue(sdk().contains("disconnectDevice(" + ID + ")"));
    }

    @Test
    public void userDisconnectBlocksReconnectUntilHeadUnitActivates() {
        connect();
        // Data code 518 with isUserDisconnect 0 disconnects the phone. Unlike code 102, its
        // reconnect block outlasts 30 seconds and only lifts on the ACTION_HEAD_UNIT_ACTIVATE
        // broadcast.
        service.mHiCarListener.onDataReceive(ID, 518, "{\"isUserDisconnect\":0}".getBytes());
        assertTrue(sdk().contains("disconnectDevice(" + ID + ")"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(reconnects());
        broadcast(new Intent("ACTION_HEAD_UNIT_ACTIVATE"));
        assertTrue(reconnects());
    }

    @Test
    public void initFailureShowsInitFailedScreenWhoseRetryReinits() throws Exception {
        // A VIRTUAL_ACTIVITY_VIEW_STATE broadcast with state -1 makes the launcher show the
        // init-failed layout.
        broadcast(new Intent("VIRTUAL_ACTIVITY_VIEW_STATE").putExtra("state", -1));
        assertEquals("screen: mSDKInitFailedLayout", screen());
        ShadowLog.clear();
        activity.findViewById(R.id.retry_button).performClick();
        idle();
        List<String> log = sdk();
        // The retry must record deInit() and then an init( call somewhere after it, in that order.
        // The log was cleared before the click, so only the retry's calls count.
        int deInit = log.indexOf("deInit()");
        assertTrue(log.toString(), deInit >= 0
                && log.subList(deInit, log.size()).stream().anyMatch(m -> m.startsWith("init(")));
        assertTrue(service.isHiCarSDKInitSuccess());
    }

    @Test
    public void phoneNavFocusCancelsNativeNavigation() {
        connect();
        NaviAPI navi = NaviAPI.get(service);
        // A navigation status event with 0 is delivered first. Then navFocus NATIVE leaves
        // cancelCount unchanged, and HICAR adds exactly one cancel.
        navi.naviEventListener.onNaviEvent(new RspNaviStatus(0));
        int before = navi.cancelCount;
        service.mHiCarListener.onDataReceive(ID, 503, "{\"navFocus\":\"NATIVE\"}".getBytes());
        assertEquals(before, navi.cancelCount);
        service.mHiCarListener.onDataReceive(ID, 503, "{\"navFocus\":\"HICAR\"}".getBytes());
        assertEquals(before + 1, navi.cancelCount);
    }

    @Test
    public void callAndVoiceStatesReachTheirBroadcasts() {
        connect();
        String action = "jallatec.intent.action.hicar.interactivestate";
        service.mHiCarListener.onDataReceive(ID, 504, "{\"callState\":1}".getBytes());
        // Data code 504 with callState 1 shows up as phone=1 on the interactive-state intent; -1
        // as the default separates a missing extra from real values.
        assertEquals(1, sticky(action).getIntExtra("phone", -1));
        service.mHiCarListener.onDataReceive(ID, 505, "{\"voiceState\":1}".getBytes());
        // Data code 505 with voiceState 1 shows up as vr=110, so the vr extra is not the raw
        // state.
        assertEquals(110, sticky(action).getIntExtra("vr", -1));
    }
}
